/*
 * Renders a fixed-length numeric code entry as a single text field whose decoration draws a row of
 * digit boxes, with a label above and a helper or error line below. InputCodeView keeps the typed
 * digits and an error flag in saveable state. Each edit is filtered, passed to onTextChanged, and
 * once the code reaches pinLength it goes to onPinComplete, whose result sets the error flag.
 * DigitView draws one box by reading its character from the shared text by index, and the boxes
 * and both captions recolour from that same flag.
 */
package com.avast.android.ui.view.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.avast.android.ui.R
import com.avast.android.ui.utils.isSmallScreen

/**
 * Callers get the typed digits only through onTextChanged and onPinComplete, because the text is
 * held in internal state.
 */
@Composable
public fun InputCodeView(
    labelText: String,
    helperMessageText: String,
    onPinComplete: (String) -> Boolean,
    modifier: Modifier = Modifier,
    onTextChanged: (String) -> Unit = {},
    errorMessage: String = "",
    color: Color = MaterialTheme.colorScheme.onBackground,
    fontSize: TextUnit = 34.sp,
    pinLength: Int = 6,
) {
    // rememberSaveable keeps the digits and the error flag across configuration changes, so a
    // rotated screen still shows a rejected code in the error colour.
    var isError by rememberSaveable { mutableStateOf(false) }
    var text by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Three cases: the error colour while isError is set, the caller's colour while nothing is
        // typed, and the theme's secondary colour once a digit is entered.
        Text(
            text = labelText,
            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.grid_1)),
            color = if (isError) MaterialTheme.colorScheme.error else if (text.isBlank()) color else MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.bodySmall,
        )

        // Can be null when no software keyboard controller is available, hence the safe call
        // below.
        val keyboardController = LocalSoftwareKeyboardController.current
        BasicTextField(
            value = text,
            onValueChange = { pin ->
                if (pin.length <= pinLength) {
                    // An edit with a non-digit, such as "12a", is dropped and the field keeps its
                    // previous value. An edit longer than pinLength, such as seven characters with
                    // the default of 6, is ignored by the enclosing length check.
                    if (pin.all { char -> char in '0'..'9' }) {
                        // Editing after a rejected attempt clears the error, so deleting one digit
                        // of a wrong code removes the error state before the next try.
                        if (pin != text && isError) {
                            isError = false
                        }
                        // The callback runs before the state update, so it sees the new value
                        // while text still holds the old one.
                        onTextChanged.invoke(pin)
                        text = pin
                    }
                    // Inside the length check this holds only when pin.length equals pinLength,
                    // for example on the sixth digit of a six-digit code.
                    if (pin.length >= pinLength) {
                        // the result of onPinComplete marks the entered code as wrong
                        isError = onPinComplete.invoke(pin)
                        // The keyboard is hidden only when the code is accepted; after a rejection
                        // it stays open for correction.
                        if (!isError) {
                            keyboardController?.hide()
                        }
                    }
                }
            },
            modifier = Modifier.testTag("inputBasicTextField"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            decorationBox = {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Small screens use the narrower gap so that pinLength boxes, each grid_10
                    // wide, fit better in one row.
                    val spacerSize = if (isSmallScreen()) R.dimen.grid_2 else R.dimen.grid_4
                    // Positions beyond the typed text render empty boxes. A spacer follows every
                    // box, including the last one.
                    repeat(pinLength) { index ->
                        DigitView(
                            index,
                            text,
                            color,
                            fontSize,
                            isError,
                        )
                        Spacer(Modifier.width(dimensionResource(spacerSize)))
                    }
                }
            }
        )

        // While isError is set, the error message replaces the helper text.
        Text(
            text = if (isError) errorMessage else helperMessageText,
            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.grid_1)),
            color = if (isError) MaterialTheme.colorScheme.error else color,
            style = MaterialTheme.typography.bodySmall,
        )

    }
}

@Composable
private fun DigitView(
    index: Int,
    text: String,
    color: Color,
    fontSize: TextUnit,
    isError: Boolean = false,
) {
    // Untyped positions get an empty string. For example, index 4 with text "123" gives "", which
    // selects the caller's colour for the border.
    val number = if (index >= text.length) "" else text[index].toString()

    // Every box gets the same content description, whatever its index or digit.
    val cd = stringResource(R.string.input_code_item_content_description)
    Text(
        modifier = Modifier
            .testTag("inputDigit")
            .semantics {
                contentDescription = cd
            }
            .height(dimensionResource(R.dimen.grid_14))
            .width(dimensionResource(R.dimen.grid_10))
            .border(
                width = 1.dp,
                color = if (isError) MaterialTheme.colorScheme.error else if (number.isBlank()) color else MaterialTheme.colorScheme.secondary,
                shape = RoundedCornerShape(dimensionResource(R.dimen.grid_2))
            )
            .padding(top = dimensionResource(R.dimen.grid_0_5)),
        text = if (index < text.length) text[index].toString() else "",
        color = color,
        fontSize = fontSize,
        fontFamily = FontFamily(Font(R.font.font_family_bold, FontWeight.W800, FontStyle.Normal)),
        textAlign = TextAlign.Center,
    )
}

/**
 * Its onPinComplete always returns true, so a completed code in this preview is shown as an error.
 */
@Preview(showBackground = true)
@Composable
private fun InputCodeViewPreview() {
    MaterialTheme {
        InputCodeView(
            labelText = "Label",
            helperMessageText = "Helper message",
            onPinComplete = { true },
            errorMessage = "Error message",
        )
    }
}
