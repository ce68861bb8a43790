/*
 * A serializable holder for one user's account snapshot: balance, frozen amount, status, last
 * top-up and spending dates, and the monthly-subscription flag, channel and date.
 * BillingProxy.queryBalanceModel fills it field by field from a fixed-width reply and returns it
 * inside a Message. The fields are set only through setters and have no validation, so any field
 * the reply did not reach keeps its default of 0 or null. equals and hashCode both use all eight
 * fields, so two snapshots match only when every value matches.
 */
package com.cyvolio.xlol.proxy;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户账户信息
 * 
 **/
public class BillBalanceModel implements Serializable {
	/** 序列号 **/
	private static final long serialVersionUID = 3077088691590771930L;

	/** 账户余额 **/
	private float bill;

	/** 冻结金额 **/
	private float freezedBill;

	/** 帐户状态 **/
	private String acountStatus;

	/** 最后一次充值日期 **/
	private Date lastRecruitDate;

	/** 最后一次消费日期 **/
	private Date lastCostDate;

	/** 包月标志（对应计费系统中的billToken） **/
	private int billToken;

	/** 包月渠道编号（对应计费系统中的systemId） **/
	private String billTokenSystemId;

	/** 包月时间（对应计费系统中的billTokenDate） **/
	private Date billTokenDate;

	/**
	 * @return acountStatus
	 */
	
	public String getAcountStatus() {
		return acountStatus;
	}

	/**
	 * @param acountStatus
	 *            要设置的 acountStatus
	 */
	public void setAcountStatus(String acountStatus) {
		this.acountStatus = acountStatus;
	}

	/**
	 * @return bill
	 */
	
	public float getBill() {
		// BillingProxy stores this already divided by its billScale of 100, so a reply field of
		// "00000012345" reads back here as 123.45.
		return bill;
	}

	/**
	 * @param bill
	 *            要设置的 bill
	 */
	public void setBill(float bill) {
		this.bill = bill;
	}

	/**
	 * @return freezedBill
	 */
	
	public float getFreezedBill() {
		// Scaled the same way as the balance, by dividing the raw reply field by 100.
		return freezedBill;
	}

	/**
	 * @param freezedBill
	 *            要设置的 freezedBill
	 */
	public void setFreezedBill(float freezedBill) {
		this.freezedBill = freezedBill;
	}

	/**
	 * @return lastCostDate
	 */
	
	public Date getLastCostDate() {
		return lastCostDate;
	}

	/**
	 * @param lastCostDate
	 *            要设置的 lastCostDate
	 */
	public void setLastCostDate(Date lastCostDate) {
		this.lastCostDate = lastCostDate;
	}

	/**
	 * @return lastRecruitDate
	 */
	
	public Date getLastRecruitDate() {
		return lastRecruitDate;
	}

	/**
	 * @param lastRecruitDate
	 *            要设置的 lastRecruitDate
	 */
	public void setLastRecruitDate(Date lastRecruitDate) {
		this.lastRecruitDate = lastRecruitDate;
	}

	/**
	 * @return the billToken
	 */
	public int getBillToken() {
		// Parsed from an 11-character reply field with Integer.parseInt, so a blank field there
		// would throw rather than yield 0.
		return billToken;
	}

	/**
	 * @param billToken
	 *            要设置的 billToken
	 */
	public void setBillToken(int billToken) {
		this.billToken = billToken;
	}

	/**
	 * @return the billTokenDate
	 */
	public Date getBillTokenDate() {
		return billTokenDate;
	}

	/**
	 * @param billTokenDate
	 *            要设置的 billTokenDate
	 */
	public void setBillTokenDate(Date billTokenDate) {
		this.billTokenDate = billTokenDate;
	}

	/**
	 * @return the billTokenSystemId
	 */
	public String getBillTokenSystemId() {
		return billTokenSystemId;
	}

	/**
	 * @param billTokenSystemId
	 *            要设置的 billTokenSystemId
	 */
	public void setBillTokenSystemId(String billTokenSystemId) {
		this.billTokenSystemId = billTokenSystemId;
	}

	@Override
	public int hashCode() {
		// Combines each field in the same order that equals compares them, using 0 for null
		// references, so objects that equals accepts always hash alike.
		final int PRIME = 31;
		int result = 1;
		result = PRIME
				* result
				+ ((acountStatus == null) ? 0 : acountStatus.hashCode());
		// The float is added to an int product, so the sum is computed in float and then cast back
		// to int: with result 31 and bill 12.75, 31*31 + 12.75 = 973.75 becomes 973, and the
		// fractional part has no effect on the hash.
		result = (int) (PRIME * result + bill);
		result = PRIME * result + billToken;
		result = PRIME * result
				+ ((billTokenDate == null) ? 0 : billTokenDate.hashCode());
		result = PRIME * result
				+ ((billTokenSystemId == null) ? 0 : billTokenSystemId
						.hashCode());
		// Mixed in the same way as bill, through float arithmetic and truncation back to int.
		result = (int) (PRIME * result + freezedBill);
		result = PRIME * result
				+ ((lastCostDate == null) ? 0 : lastCostDate.hashCode());
		result = PRIME * result
				+ ((lastRecruitDate == null) ? 0 : lastRecruitDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity short-cut, followed by a null check and an exact class check, so instances of a
		// subclass are never equal to a BillBalanceModel.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BillBalanceModel other = (BillBalanceModel) obj;
		// Each reference field is treated as equal when both sides are null, and otherwise is
		// compared with equals.
		if (acountStatus == null) {
			if (other.acountStatus != null)
				return false;
		} else if (!acountStatus.equals(other.acountStatus))
			return false;
		// Floats are compared with != rather than within a tolerance, so two balances that differ
		// only by a rounding difference count as different.
		if (bill != other.bill)
			return false;
		if (billToken != other.billToken)
			return false;
		if (billTokenDate == null) {
			if (other.billTokenDate != null)
				return false;
		} else if (!billTokenDate.equals(other.billTokenDate))
			return false;
		if (billTokenSystemId == null) {
			if (other.billTokenSystemId != null)
				return false;
		} else if (!billTokenSystemId.equals(other.billTokenSystemId))
			return false;
		if (freezedBill != other.freezedBill)
			return false;
		if (lastCostDate == null) {
			if (other.lastCostDate != null)
				return false;
		} else if (!lastCostDate.equals(other.lastCostDate))
			return false;
		if (lastRecruitDate == null) {
			if (other.lastRecruitDate != null)
				return false;
		} else if (!lastRecruitDate.equals(other.lastRecruitDate))
			return false;
		return true;
	}
}
