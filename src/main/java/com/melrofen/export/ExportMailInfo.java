/*
 * Holds the subject, body and attachment Uris of one export mail, each null until set.
 */
package com.melrofen.export;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Subject, body and attached files of an export e-mail.
 */
public class ExportMailInfo {

	private String mailSubject;
	private String mailBody;
	/**
	 * The setter keeps the caller's list and the getter returns it, so adding to the returned list
	 * changes this object's attachments.
	 */
	private ArrayList<Uri> attachments;

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public ArrayList<Uri> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Uri> attachments) {
		this.attachments = attachments;
	}
}
