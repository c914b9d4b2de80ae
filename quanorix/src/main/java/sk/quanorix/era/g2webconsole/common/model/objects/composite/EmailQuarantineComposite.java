/*
 * Plain data holder for one quarantined email: attachment name, sender, recipients, subject,
 * release state, times, identifiers and counters, each with a getter and a setter. An object is
 * built either with the seven-argument constructor or empty, and is then filled by setters. No
 * method checks, derives or copies a value, so each getter returns exactly the reference or number
 * last stored.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;

import sk.quanorix.era.commons.common.model.objects.UtctimeProtobuf;
import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;

public class EmailQuarantineComposite implements Serializable {

	private String attachmentName;
	private UuidProtobuf.Uuid sourceUuid;
	/**
	 * Boxed Long, so it reads null until setCsn is called; no code here relates it to sequenceNo.
	 */
	private Long csn;
	private String messageId;
	private UtctimeProtobuf.UTCTime occurred;
	private UtctimeProtobuf.UTCTime occurredRelativeTimeInterval;
	private UuidProtobuf.Uuid quarantineItemUuid;
	private String recipients;
	private Boolean released;
	private String sender;
	private Long sequenceNo;
	/**
	 * Primitive int, so it reads 0 until set, unlike the other fields, which stay null.
	 */
	private int severity;
	private String subject;

	/**
	 * Fills seven fields; sourceUuid, csn, messageId, occurredRelativeTimeInterval, sequenceNo and
	 * severity keep their defaults until their setters are called.
	 */
	public EmailQuarantineComposite(final String attachmentName,
			final UtctimeProtobuf.UTCTime occurred, final UuidProtobuf.Uuid quarantineItemUuid, final String recipients, final Boolean released,
			final String sender, final String subject) {

		this.attachmentName = attachmentName;
		this.occurred = occurred;
		this.quarantineItemUuid = quarantineItemUuid;
		this.recipients = recipients;
		this.released = released;
		this.sender = sender;
		this.subject = subject;

	}

	/**
	 * Leaves every field at its default, null or 0, to be filled through setters.
	 */
	public EmailQuarantineComposite() {

	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(final String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public UuidProtobuf.Uuid getSourceUuid() {
		return sourceUuid;
	}

	public void setSourceUuid(final UuidProtobuf.Uuid sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	public Long getCsn() {
		return csn;
	}

	public void setCsn(final Long csn) {
		this.csn = csn;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(final String messageId) {
		this.messageId = messageId;
	}

	public UtctimeProtobuf.UTCTime getOccurred() {
		return occurred;
	}

	public void setOccurred(final UtctimeProtobuf.UTCTime occurred) {
		this.occurred = occurred;
	}

	public UuidProtobuf.Uuid getQuarantineItemUuid() {
		return quarantineItemUuid;
	}

	public void setQuarantineItemUuid(final UuidProtobuf.Uuid quarantineItemUuid) {
		this.quarantineItemUuid = quarantineItemUuid;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(final String recipients) {
		this.recipients = recipients;
	}

	/**
	 * Boxed, so null is possible, from the empty constructor or a null argument, and is distinct
	 * from false.
	 */
	public Boolean getReleased() {
		return released;
	}

	public void setReleased(final Boolean released) {
		this.released = released;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(final String sender) {
		this.sender = sender;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(final int severity) {
		this.severity = severity;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	/**
	 * Stored and returned like occurred, as a UTCTime; no code here relates the two values.
	 */
	public UtctimeProtobuf.UTCTime getOccurredRelativeTimeInterval() {
		return occurredRelativeTimeInterval;
	}

	public void setOccurredRelativeTimeInterval(final UtctimeProtobuf.UTCTime occurredRelativeTimeInterval) {
		this.occurredRelativeTimeInterval = occurredRelativeTimeInterval;
	}

	public Long getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(final Long sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

}
