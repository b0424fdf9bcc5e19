/*
 * Shows a warning for a WebView TLS certificate error and passes the user's choice back to the
 * SslErrorHandler. The primary error code selects the explanation text, and a view-certificate
 * button reveals the certificate's text. Continue calls proceed; the cancel button, back press or
 * a touch outside calls cancel.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;

public class SSLErrorDialog {

	public static void show(
			Activity context, 
			final SslErrorHandler handler,
			final SslError error
			){
		// Without an activity nothing is shown, and the handler is never answered.
		if(context == null) return;

		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.https_warning_title);
		LayoutInflater inflater = context.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.https_waring_detail,  null);
		TextView errorText =(TextView)layout.findViewById(R.id.https_error);

		int primaryError = error.getPrimaryError();
		// Error codes other than these six leave the layout's default text in place.
		if (primaryError == SslError.SSL_DATE_INVALID) {
			errorText.setText(R.string.https_warning_date_invalid);
		}  else if(primaryError == SslError.SSL_EXPIRED) {
			errorText.setText(R.string.https_warning_ssl_expired);
		} else if(primaryError == SslError.SSL_IDMISMATCH) {
			errorText.setText(R.string.https_warning_ssl_idmismatch);
		} else if(primaryError == SslError.SSL_INVALID) {
			errorText.setText(R.string.https_warning_ssl_invalid);
		} else if(primaryError == SslError.SSL_NOTYETVALID) {
			errorText.setText(R.string.https_warning_notypevalid);
		} else if(primaryError == SslError.SSL_UNTRUSTED) {
			errorText.setText(R.string.https_warning_ssl_untrusted);
		}
		final TextView certButton=(TextView)layout.findViewById(R.id.view_cert);
		// Certificate details are filled in only when requested, and the button then hides itself,
		// so this runs at most once.
		certButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView certDetails=(TextView)layout.findViewById(R.id.cert_details);
				certDetails.setText(error.getCertificate().toString());
				certDetails.setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.cert_details_title)).setVisibility(View.VISIBLE);
				certButton.setVisibility(View.GONE);
			}
		});
		builder.setView(layout);
		builder.setPositiveButton(R.string.https_warning_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.proceed();
			}
		});

		builder.setNegativeButton(R.string.https_warning_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});

		// Back press or a touch outside also cancels, so the handler is answered on these paths as
		// well as by the two buttons.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("SSLErrorDialog", "enter onCancel");
				handler.cancel();
			}
		});

		Dialog dialog=builder.create();
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();		
	}

}
