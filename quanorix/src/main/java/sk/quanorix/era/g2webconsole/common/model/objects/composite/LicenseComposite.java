/*
 * Row object for a license table that joins pool data, bundle data and one product license's
 * identity, expiry, seat counts, subunit counts, owner and supervisor contacts and type details.
 * Setters store values as given and getters return them, with no validation. Rows sort by
 * compareTo: earlier expiry first, then more free seats, then UUID. isLicenseOverused reads only
 * attentionStatusQty, and formatPublicIdTooltip joins strings without touching any field.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;
import java.util.Date;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.common.model.datatypes.EcpDataStructures;

/** Object for displaying products and bundles with their licenses in one row. */
public class LicenseComposite implements Serializable, Comparable<LicenseComposite> {
	private static final long serialVersionUID = 1L;

	private String poolId;
	/**
	 * poolVersion, poolSource and the other primitive longs read 0 until set, while the String and
	 * boxed fields read null.
	 */
	private long poolVersion;
	private long poolSource;
	private String poolOwner;
	private String poolContact;

	private String bundleName;
	private String bundleCode;

	private UuidProtobuf.Uuid uuid;
	private String publicID;
	/**
	 * Setter and getter hand over the same Date object, so changing it later also changes this
	 * row's expiry and its place in any sorted order.
	 */
	private Date expirationDate;
	private long status;
	private String productCode;
	private String productName;
	/**
	 * seatsFree is the second sort key in compareTo, where larger counts sort first.
	 */
	private long seatsTotal;
	private long seatsFree;
	private long seatsOffline;
	private long seatsOnlineActivated;
	private String ownerName;
	private String contact;
	/**
	 * Compared against the value of AttentionStatus.ERROR by isLicenseOverused.
	 */
	private long attentionStatusQty;
	private long attentionStatusExpDate;
	private long activationState;
	private long activationAttentionState;
	private String supervisorName;
	private String supervisorContact;
	/**
	 * The subunits total.
	 */
	private long subunitsTotal;

	/**
	 * The subunits online activated.
	 */
	private long subunitsOnlineActivated;

	/**
	 * The subunits offline.
	 */
	private long subunitsOffline;

	private String licenseType;
	private long licenseTypeFlags;
	/** Holds id of string that corresponds to license type. */
	private Long licenseTypeResId;
	/** Holds id of string that corresponds to product subunit description. */
	private Long licenseSubunitsResId;
	/** Holds time period before next renewal is possible for this product */
	private Long renewalPeriod;
	/**
	 * Held as one String exactly as passed to setTags; nothing here splits it.
	 */
	private String tags;

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(final String poolId) {
		this.poolId = poolId;
	}

	public long getPoolVersion() {
		return poolVersion;
	}

	public void setPoolVersion(long poolVersion) {
		this.poolVersion = poolVersion;
	}

	public long getPoolSource() {
		return poolSource;
	}

	public void setPoolSource(long poolSource) {
		this.poolSource = poolSource;
	}

	public String getPoolOwner() {
		return poolOwner;
	}

	public void setPoolOwner(final String poolOwner) {
		this.poolOwner = poolOwner;
	}

	public String getPoolContact() {
		return poolContact;
	}

	public void setPoolContact(final String poolContact) {
		this.poolContact = poolContact;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(final String bundleName) {
		this.bundleName = bundleName;
	}

	public String getBundleCode() {
		return bundleCode;
	}

	public void setBundleCode(final String bundleCode) {
		this.bundleCode = bundleCode;
	}

	public UuidProtobuf.Uuid getUuid() {
		return uuid;
	}

	public void setUuid(UuidProtobuf.Uuid uuid) {
		this.uuid = uuid;
	}

	public String getPublicID() {
		return publicID;
	}

	public void setPublicID(String publicID) {
		this.publicID = publicID;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(final String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(final String productName) {
		this.productName = productName;
	}

	public long getSeatsTotal() {
		return seatsTotal;
	}

	public void setSeatsTotal(long seatsTotal) {
		this.seatsTotal = seatsTotal;
	}

	public long getSeatsFree() {
		return seatsFree;
	}

	public void setSeatsFree(long seatsFree) {
		this.seatsFree = seatsFree;
	}

	public long getSeatsOffline() {
		return seatsOffline;
	}

	public void setSeatsOffline(long seatsOffline) {
		this.seatsOffline = seatsOffline;
	}

	public long getSeatsOnlineActivated() {
		return seatsOnlineActivated;
	}

	public void setSeatsOnlineActivated(long seatsOnlineActivated) {
		this.seatsOnlineActivated = seatsOnlineActivated;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public long getAttentionStatusQty() {
		return attentionStatusQty;
	}

	public void setAttentionStatusQty(long attentionStatusQty) {
		this.attentionStatusQty = attentionStatusQty;
	}

	public long getAttentionStatusExpDate() {
		return attentionStatusExpDate;
	}

	public void setAttentionStatusExpDate(long attentionStatusExpDate) {
		this.attentionStatusExpDate = attentionStatusExpDate;
	}

	public long getActivationState() {
		return activationState;
	}

	public void setActivationState(long activationState) {
		this.activationState = activationState;
	}

	public long getActivationAttentionState() {
		return activationAttentionState;
	}

	public void setActivationAttentionState(long activationAttentionState) {
		this.activationAttentionState = activationAttentionState;
	}

	public String getSupervisorName() {
		return supervisorName;
	}

	public void setSupervisorName(String supervisorName) {
		this.supervisorName = supervisorName;
	}

	public String getSupervisorContact() {
		return supervisorContact;
	}

	public void setSupervisorContact(String supervisorContact) {
		this.supervisorContact = supervisorContact;
	}

	public void setSubunitsTotal(long value) {
		subunitsTotal = value;
	}

	public long getSubunitsTotal() {
		return subunitsTotal;
	}

	public void setSubunitsOnlineActivated(long value) {
		subunitsOnlineActivated = value;
	}

	public long getSubunitsOnlineActivated() {
		return subunitsOnlineActivated;
	}

	public void setSubunitsOffline(long value) {
		subunitsOffline = value;
	}

	public long getSubunitsOffline() {
		return subunitsOffline;
	}

	public void setLicenseType(final String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseTypeFlags(final long licenseTypeFlags) {
		this.licenseTypeFlags = licenseTypeFlags;
	}

	public long getLicenseTypeFlags() {
		return licenseTypeFlags;
	}

	/**
	 * Joins the given strings with single spaces, e.g. {"A", "B", "C"} gives "A B C", and a
	 * one-element array returns that element. Uses no field of this object.
	 */
	public String formatPublicIdTooltip(String[] values) {
		// An empty array fails here with ArrayIndexOutOfBoundsException and a null array with
		// NullPointerException; a null first element is returned as null when alone, otherwise it
		// is written as "null".
		String result = values[0];
		for (int i = 1; i < values.length; i++) {
			result = result + " " + values[i];
		}
		return result;
	}

	/** Sets {@link #licenseTypeResId}.
	 *
	 * @param licenseTypeResId - string id. */
	public void setLicenseTypeResId(final Long licenseTypeResId) {
		this.licenseTypeResId = licenseTypeResId;
	}

	/** Gets {@link #licenseTypeResId}.
	 *
	 * @return {@link #licenseTypeResId} */
	public Long getLicenseTypeResId() {
		return licenseTypeResId;
	}

	/** Sets {@link #licenseSubunitsResId}. It holds string id that corresponds
	 * to product subunit description.
	 *
	 * @param licenseSubunitsResId - subunits. */
	public void setLicenseSubunitsResId(final Long licenseSubunitsResId) {
		this.licenseSubunitsResId = licenseSubunitsResId;
	}

	/** Gets {@link #licenseSubunitsResId}. It holds string id that corresponds
	 * to product subunit description.
	 *
	 * @return {@link #licenseSubunitsResId subunits} */
	public Long getLicenseSubunitsResId() {
		return this.licenseSubunitsResId;
	}

	/** Gets time period before next renewal of this product */
	public Long getRenewalPeriod() {
		return this.renewalPeriod;
	}

	/** Sets time period before next renewal of this product */
	public void setRenewalPeriod(final Long period) {
		this.renewalPeriod = period;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tagsList) {
		tags = tagsList;
	}

	/**
	 * Orders rows by expiration date ascending with a missing date before any date, then free
	 * seats descending, then UUID. Example: two rows expiring on the same day with 5 and 3 free
	 * seats give -1 for the 5-seat row, so it sorts first.
	 */
	@Override
	public int compareTo(LicenseComposite o) {
		int result;

		// Four cases on nullness: both dates are compared directly, only this date null gives -1,
		// only the other null gives 1, and both null fall through to the tie-breakers.
		if (expirationDate != null && o.getExpirationDate() != null) {
			result = expirationDate.compareTo(o.getExpirationDate());
		} else if (expirationDate == null && o.getExpirationDate() != null) {
			result = -1;
		} else if (expirationDate != null && o.getExpirationDate() == null) {
			result = 1;
		} else {
			result = 0;
		}

		// A zero result, from equal dates or both missing, moves on to the seat count tie-breaker.
		if (result == 0) {
			// Reversed comparison: the row with more free seats counts as smaller, e.g. 10 against
			// 4 returns -1.
			if (seatsFree > o.seatsFree) {
				return -1;
			} else if (seatsFree < o.seatsFree) {
				return 1;
			} else {
				// Final tie-breaker compares the values returned by getUuid on each uuid; a null
				// uuid field on either row throws NullPointerException here.
				return uuid.getUuid().compareTo(o.getUuid().getUuid());
			}
		} else {
			return result;
		}
	}

	/** Checks if license of this composite is overused.
	 * @return True if attention status quantity is {@link EcpDataStructures.AttentionStatus#ERROR} */
	public boolean isLicenseOverused() {
		// True only when attentionStatusQty equals ERROR's numeric value; attentionStatusExpDate
		// and the seat counts play no part.
		return (this.attentionStatusQty == EcpDataStructures.AttentionStatus.ERROR.getValue());
	}

}
