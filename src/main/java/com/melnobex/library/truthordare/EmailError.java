/*
 * Builds an e-mail to the support address with the exception in the subject and its full stack
 * trace in the body. It then lets the user pick a mail app.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.content.Intent;

import com.mangoes.truthordare.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failure by e-mail to support, with its stack trace.
 */
public class EmailError {
	public static void send(Exception ex, Context context) {
		StringWriter trace = new StringWriter();
		// printStackTrace writes the trace, including causes, into the buffer used as the message
		// body.
		ex.printStackTrace(new PrintWriter(trace));
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that send e-mail.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.supportEmail)});
		email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": " + ex);
		email.putExtra(Intent.EXTRA_TEXT, trace.toString());
		Intent chooser = Intent.createChooser(email, context.getString(R.string.emailErrorTitle));
		// NEW_TASK lets this start from a context that is not an activity, such as the
		// application.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
