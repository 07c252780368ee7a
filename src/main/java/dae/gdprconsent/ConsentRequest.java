package dae.gdprconsent;

import java.io.Serializable;

/**
 * One thing the user is asked to agree to. The key names the answer in storage; the date is the
 * version of the request, so a request with a newer date than the stored answer is asked again.
 * Serializable, so a list of requests travels to ConsentActivity in an Intent.
 */
public class ConsentRequest implements Serializable {

    private final String key;
    private boolean consented;
    private boolean isNew;
    private final boolean required;
    private final String date;
    private final String title;
    private final String category;
    private final String what;
    private final String whyNeeded;
    private final String moreInformation;

    /**
     * @param isNew           whether the request has no stored answer for its date yet;
     *                        ConsentHelper sets it from storage
     * @param moreInformation a URL with more information
     */
    public ConsentRequest(String key, boolean consented, boolean isNew, boolean required, String date, String title, String category, String what, String whyNeeded, String moreInformation) {
        this.key = key;
        this.consented = consented;
        this.isNew = isNew;
        this.required = required;
        this.date = date;
        this.title = title;
        this.category = category;
        this.what = what;
        this.whyNeeded = whyNeeded;
        this.moreInformation = moreInformation;
    }

    public String getKey() {
        return key;
    }

    public boolean isConsented() {
        return consented;
    }

    public void setConsented(boolean consented) {
        this.consented = consented;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getWhat() {
        return what;
    }

    public String getWhyNeeded() {
        return whyNeeded;
    }

    public String getMoreInformation() {
        return moreInformation;
    }
}
