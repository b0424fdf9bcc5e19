/*
 * Builds and shows an alert that describes a WebView SSL error and passes the user's choice to the
 * SslErrorHandler. The primary error picks a message, and a link reveals the certificate details
 * in place. The positive button calls proceed, while the negative button or any cancel calls
 * cancel.
 */
package com.lanretro.mobile.safebrowser.ui;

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

import com.lanretro.mobile.browser.R;

public class SSLErrorDialog
{
	public static void show(Activity activity, final SslErrorHandler handler, final SslError error)
	{
		// A null activity returns without resolving the handler, so neither proceed nor cancel is
		// called.
		if (activity == null) 
		{
			return;
		}

		// The layout is inflated with no parent view, so root layout parameters from the XML are
		// not applied.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.https_warning_title);
		
		LayoutInflater factory = activity.getLayoutInflater();
		
        final View dialogView = factory.inflate(
                R.layout.https_waring_detail, null);
		
        //https error text view
        final TextView errorTextView = (TextView) dialogView.findViewById(R.id.https_error);
        // Only the primary error is mapped to a message. Any other code leaves the layout's
        // default text in the view.
        int primError = error.getPrimaryError();
        if (primError == android.net.http.SslError.SSL_DATE_INVALID) {
        	errorTextView.setText(R.string.https_warning_date_invalid);
        } else if (primError == android.net.http.SslError.SSL_EXPIRED) {
        	errorTextView.setText(R.string.https_warning_ssl_expired);
        } else if (primError == SslError.SSL_IDMISMATCH) {
        	errorTextView.setText(R.string.https_warning_ssl_idmismatch);
        } else if (primError == android.net.http.SslError.SSL_INVALID) {
        	errorTextView.setText(R.string.https_warning_ssl_invalid);
        } else if (primError == android.net.http.SslError.SSL_NOTYETVALID) {
        	errorTextView.setText(R.string.https_warning_notypevalid);
        } else if (primError == android.net.http.SslError.SSL_UNTRUSTED) {
        	errorTextView.setText(R.string.https_warning_ssl_untrusted);
        }
        
        //view certificate button
        final TextView viewCert = (TextView) dialogView.findViewById(R.id.view_cert);
        // Shows the certificate's toString text and its title, then hides the link so it works
        // only once.
        viewCert.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//cert detail text view
				final TextView certDetailTextView = (TextView)dialogView.findViewById(R.id.cert_details);
				certDetailTextView.setText(error.getCertificate().toString());
				certDetailTextView.setVisibility(View.VISIBLE);
				//cert details title text view
				final TextView certDetailTitleTextView = (TextView)dialogView.findViewById(R.id.cert_details_title);
				certDetailTitleTextView.setVisibility(View.VISIBLE);
				
				viewCert.setVisibility(View.GONE);
			}
		});

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.https_warning_continue,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						handler.proceed();
					}
				});
		
		builder.setNegativeButton(R.string.https_warning_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						handler.cancel();
					}
				});

		// Back presses and outside touches cancel the dialog rather than clicking a button, so
		// this listener makes those paths call cancel too.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				Log.d("SSLErrorDialog", "enter onCancel");
				handler.cancel();
			}
		});
		Dialog dialog = builder.create();
		// Touching outside the dialog fires the cancel listener above.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
