/*
 * Holds the fields of one decrypted license record and judges whether it grants the product it was
 * created for. setSource splits the record into ending date, user name, product and version.
 * isCorrectSource then requires the product to equal the reference, a non-negative numeric
 * version, an ending date of "permanent" or not before today, and a user name equal to the host's
 * user.
 */
package jalvazo.com.license.exabyte;

import jalvazo.com.license.HostData;

import java.time.DateTimeException;
import java.time.LocalDate;

public final class ExabyteLicenseSource {

    private String refProduct;
    private String product;
    private String version;
    private String endingDate;
    private String userName;

    /**
     * A blank reference is refused, so isCorrectSource can compare against it without a null
     * check.
     */
    protected ExabyteLicenseSource(String refProduct) {
        if (refProduct == null || refProduct.isBlank()) {
            throw new IllegalArgumentException("refProduct is empty.");
        }

        this.refProduct = refProduct;
        this.product = null;
        this.version = null;
        this.endingDate = null;
        this.userName = null;
    }

    protected void setProduct(String product) {
        this.product = product;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    protected void setEndingDay(LocalDate endingDay) {
        // A null day means no expiry and is stored as the "permanent" marker that isCorrectSource
        // accepts without parsing.
        this.endingDate = endingDay == null ? "permanent" : endingDay.toString();
    }

    protected void setUserName(String userName) {
        this.userName = userName;
    }

    protected void setSource(String source) {
        if (source == null) {
            return;
        }

        source = source.trim();
        if (source.isEmpty()) {
            return;
        }

        // Fewer than four tokens leave every field unchanged, and tokens after the fourth are
        // ignored. Example: "YYYY-MM-DD user1 nanopro 1.0" gives endingDate YYYY-MM-DD, userName
        // user1, product nanopro and version 1.0.
        String[] strList = source.split("\\s+");
        if (strList != null && strList.length >= 4) {
            this.endingDate = strList[0];
            this.userName = strList[1];
            this.product = strList[2];
            this.version = strList[3];
        }
    }

    protected boolean isCorrectSource() {
        if (this.product == null) {
            return false;
        }

        if (!this.refProduct.equals(this.product)) {
            return false;
        }

        // A missing or unparsable version stays -1.0 and is rejected; zero and any positive number
        // pass, since the threshold only allows for values a hair below zero.
        double value = -1.0;
        if (this.version != null) {
            try {
                value = Double.parseDouble(this.version);
            } catch (NumberFormatException ex) {
                value = -1.0;
            }
        }
        if (value < -1.e-10) {
            return false;
        }

        if (this.endingDate == null) {
            return false;

        } else if (!this.endingDate.equals("permanent")) {
            // Only the first three dash-separated parts are used as year, month and day;
            // LocalDate.of then rejects impossible dates such as month 13 or day 31 of a 30-day
            // month.
            String[] dateList = this.endingDate.split("-");
            if (dateList == null || dateList.length < 3) {
                return false;
            }

            int year = -1;
            int month = -1;
            int day = -1;
            try {
                year = Integer.parseInt(dateList[0]);
                month = Integer.parseInt(dateList[1]);
                day = Integer.parseInt(dateList[2]);
            } catch (Exception ex) {
                return false;
            }

            if (year < 1 || month < 1 || day < 1) {
                return false;
            }

            LocalDate endingDay = null;
            try {
                endingDay = LocalDate.of(year, month, day);
            } catch (DateTimeException ex) {
                return false;
            }
            if (endingDay == null) {
                return false;
            }

            LocalDate today = LocalDate.now();
            // The ending day itself still passes; only days after it fail.
            if (today == null || today.isAfter(endingDay)) {
                return false;
            }
        }

        // The record is bound to one user: it passes only when its user name equals the host's
        // user exactly, and a null user name fails.
        String userName0 = HostData.getInstance().getUser();
        if (this.userName != null && this.userName.equals(userName0)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns null unless all four fields are non-empty; otherwise rebuilds the record in the
        // same field order that setSource reads.
        if (this.product == null || this.product.isEmpty()) {
            return null;
        }

        if (this.version == null || this.version.isEmpty()) {
            return null;
        }

        if (this.endingDate == null || this.endingDate.isEmpty()) {
            return null;
        }

        if (this.userName == null || this.userName.isEmpty()) {
            return null;
        }

        String source = this.endingDate;
        source = source + " " + this.userName;
        source = source + " " + this.product;
        source = source + " " + this.version;

        return source;
    }
}
