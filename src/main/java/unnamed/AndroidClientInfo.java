/*
 * Immutable value object holding twelve nullable fields that describe an Android device and
 * application build, read back through getters that implement AbstractAndroidClientInfo. Values
 * are set only by the constructor, and equals, hashCode and toString all visit the fields in the
 * same order as its parameters. Equality works across the abstract type: another object matches
 * when every getter returns an equal value, with two nulls counting as equal.
 */
package unnamed;

public final class AndroidClientInfo extends AbstractAndroidClientInfo {
    /**
     * Fields are public and final but are never checked for null, so any of them may be null, and
     * each method below treats null as a value rather than failing.
     */
    public final String applicationBuild;
    public final String country;
    public final String device;
    public final String fingerprint;
    public final String hardware;
    public final String locale;
    public final String manufacturer;
    public final String mccMnc;
    public final String model;
    public final String osBuild;
    public final String product;
    public final Integer sdkVersion;

    @Override
    public final String getApplicationBuild() {
        return this.applicationBuild;
    }

    @Override
    public final String getCountry() {
        return this.country;
    }

    @Override
    public final String getDevice() {
        return this.device;
    }

    @Override
    public final String getFingerprint() {
        return this.fingerprint;
    }

    @Override
    public final String getHardware() {
        return this.hardware;
    }

    /**
     * Compares field by field through the other object's getters and returns false at the first
     * mismatch, so any AbstractAndroidClientInfo implementation whose getters return equal values
     * counts as equal, not only this class.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractAndroidClientInfo) {
            AbstractAndroidClientInfo other = (AbstractAndroidClientInfo) obj;
            // This null-safe pattern repeats for every field: a null field matches only a null
            // getter result, and otherwise String or Integer equals decides.
            if (sdkVersion == null) {
                if (other.getSdkVersion() != null) {
                    return false;
                }
            } else if (!sdkVersion.equals(other.getSdkVersion())) {
                return false;
            }
            if (model == null) {
                if (other.getModel() != null) {
                    return false;
                }
            } else if (!model.equals(other.getModel())) {
                return false;
            }
            if (hardware == null) {
                if (other.getHardware() != null) {
                    return false;
                }
            } else if (!hardware.equals(other.getHardware())) {
                return false;
            }
            if (device == null) {
                if (other.getDevice() != null) {
                    return false;
                }
            } else if (!device.equals(other.getDevice())) {
                return false;
            }
            if (product == null) {
                if (other.getProduct() != null) {
                    return false;
                }
            } else if (!product.equals(other.getProduct())) {
                return false;
            }
            if (osBuild == null) {
                if (other.getOsBuild() != null) {
                    return false;
                }
            } else if (!osBuild.equals(other.getOsBuild())) {
                return false;
            }
            if (manufacturer == null) {
                if (other.getManufacturer() != null) {
                    return false;
                }
            } else if (!manufacturer.equals(other.getManufacturer())) {
                return false;
            }
            if (fingerprint == null) {
                if (other.getFingerprint() != null) {
                    return false;
                }
            } else if (!fingerprint.equals(other.getFingerprint())) {
                return false;
            }
            if (locale == null) {
                if (other.getLocale() != null) {
                    return false;
                }
            } else if (!locale.equals(other.getLocale())) {
                return false;
            }
            if (country == null) {
                if (other.getCountry() != null) {
                    return false;
                }
            } else if (!country.equals(other.getCountry())) {
                return false;
            }
            if (mccMnc == null) {
                if (other.getMccMnc() != null) {
                    return false;
                }
            } else if (!mccMnc.equals(other.getMccMnc())) {
                return false;
            }
            if (applicationBuild == null) {
                if (other.getApplicationBuild() != null) {
                    return false;
                }
            } else if (!applicationBuild.equals(other.getApplicationBuild())) {
                return false;
            }
            return true;
        }
        // Anything that is not an AbstractAndroidClientInfo, null included, is unequal.
        return false;
    }

    @Override
    public final String getLocale() {
        return this.locale;
    }

    @Override
    public final String getManufacturer() {
        return this.manufacturer;
    }

    @Override
    public final String getMccMnc() {
        return this.mccMnc;
    }

    /**
     * Mixes each field's hash into a running int by XOR and then multiplication by 1000003, so the
     * result depends on field order as well as on the values, and int overflow wraps silently.
     * Objects that are equal under equals get the same hash, which keeps the contract for
     * hash-based collections.
     */
    @Override
    public final int hashCode() {
        // A null field contributes 0, so with sdkVersion null this step yields 1000003 * 1000003,
        // which wraps to -721379959.
        int h = ((sdkVersion == null ? 0 : sdkVersion.hashCode()) ^ 1000003) * 1000003;
        h = (h ^ (model == null ? 0 : model.hashCode())) * 1000003;
        h = (h ^ (hardware == null ? 0 : hardware.hashCode())) * 1000003;
        h = (h ^ (device == null ? 0 : device.hashCode())) * 1000003;
        h = (h ^ (product == null ? 0 : product.hashCode())) * 1000003;
        h = (h ^ (osBuild == null ? 0 : osBuild.hashCode())) * 1000003;
        h = (h ^ (manufacturer == null ? 0 : manufacturer.hashCode())) * 1000003;
        h = (h ^ (fingerprint == null ? 0 : fingerprint.hashCode())) * 1000003;
        h = (h ^ (locale == null ? 0 : locale.hashCode())) * 1000003;
        h = (h ^ (country == null ? 0 : country.hashCode())) * 1000003;
        h = (h ^ (mccMnc == null ? 0 : mccMnc.hashCode())) * 1000003;
        // The last field is XORed in without a final multiplication.
        return (applicationBuild == null ? 0 : applicationBuild.hashCode()) ^ h;
    }

    @Override
    public final String getModel() {
        return this.model;
    }

    @Override
    public final String getOsBuild() {
        return this.osBuild;
    }

    @Override
    public final String getProduct() {
        return this.product;
    }

    @Override
    public final Integer getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Prints every field by name in constructor order, and null fields appear as the text null.
     */
    @Override
    public final String toString() {
        return "AndroidClientInfo{sdkVersion=" + this.sdkVersion + ", model=" + this.model + ", hardware=" + this.hardware + ", device=" + this.device + ", product=" + this.product + ", osBuild=" + this.osBuild + ", manufacturer=" + this.manufacturer + ", fingerprint=" + this.fingerprint + ", locale=" + this.locale + ", country=" + this.country + ", mccMnc=" + this.mccMnc + ", applicationBuild=" + this.applicationBuild + "}";
    }

    /**
     * Stores each argument as given, taking sdkVersion first and applicationBuild last, which is
     * not the field declaration order, so positional calls must follow this signature.
     */
    public AndroidClientInfo(Integer sdkVersion, String model, String hardware, String device, String product, String osBuild, String manufacturer, String fingerprint, String locale, String country, String mccMnc, String applicationBuild) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }
}
