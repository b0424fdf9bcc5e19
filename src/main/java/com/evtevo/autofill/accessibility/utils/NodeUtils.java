package com.evtevo.autofill.accessibility.utils;

import android.text.InputType;
import android.view.accessibility.AccessibilityNodeInfo;

public class NodeUtils {

    private static boolean hasInputTypeFlag(AccessibilityNodeInfo node, int flag) {
        // Every bit of flag must be set. TYPE_CLASS_NUMBER shares a bit with TYPE_CLASS_TEXT, so a
        // node with the TYPE_CLASS_PHONE input class (which sets both bits) also matches.
        return (node.getInputType() & flag) == flag;
    }


    /**
     * @param cs Charsequence
     * @return String
     */
    public static String getProperty(CharSequence cs) {
        if (cs == null) {
            return "";
        }
        return cs.toString();
    }

    public static boolean isEditableField(AccessibilityNodeInfo node) {
        return isFormElement(node, true);
    }

    /**
     * @param node          AccessibilityNodeInfo
     * @param excludeButton whether button nodes are not treated as form elements
     * @return true if @param is an element for input form.
     */
    public static boolean isFormElement(AccessibilityNodeInfo node, boolean excludeButton) {
        boolean isFormElement = false;

        String nodeType = getProperty(node.getClassName());

        // Any one signal is enough: editable, password, text or number input, a class name that
        // looks like a text field, or a Button when buttons are allowed.
        if (node.isEditable() || node.isPassword() || hasInputTypeFlag(node, InputType.TYPE_CLASS_TEXT)
                || hasInputTypeFlag(node, InputType.TYPE_CLASS_NUMBER)
                || nodeType.contains("EditText")
                || nodeType.contains("AutoCompleteTextView")
                || nodeType.contains("EmailTextView")
                || (!excludeButton && nodeType.contains("Button"))) {
            isFormElement = true;
        }
        return isFormElement;
    }
}
