/*
 * Binds a consent request to the views of the GDPR consent fragment layout. The constructor
 * collects the views into an 18-slot array and passes them to the abstract base. setRequest and
 * invalidateAll set bits in mDirtyFlags and schedule a rebind. executeBindings then takes and
 * clears those bits under the object lock, reads each getter of the request once, derives texts,
 * visibilities, an icon and a content description, and writes them to the views. mDirtyFlags is
 * the state that links the setters to the binding pass.
 */
package dae.gdprconsent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dae.gdprconsent.R;

/**
 * The Class FragmentGdprConsentBindingImpl.
 */
@SuppressWarnings("all")
public class FragmentGdprConsentBindingImpl extends FragmentGdprConsentBinding {
    /**
     * No included layouts are used, so null is what mapBindings receives for includes.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 10 to 17 of the bindings array are found through these view ids. The constructor
        // casts each slot to a fixed view type, so a slot number here must match the cast that
        // uses it there.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentScroll, 10);
        sViewsWithIds.put(R.id.consentCard, 11);
        sViewsWithIds.put(R.id.consentLabel, 12);
        sViewsWithIds.put(R.id.whyNeededCard, 13);
        sViewsWithIds.put(R.id.whatCard, 14);
        sViewsWithIds.put(R.id.moreInformationCard, 15);
        sViewsWithIds.put(R.id.moreInformationButton, 16);
        sViewsWithIds.put(R.id.toTop, 17);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;
    /**
     * Slot 6 has no public field. Its visibility is driven by the expression consented ||
     * required.
     */
    @NonNull
    public final TextView mboundView6;
    /**
     * Slot 7 has no public field and shows the request's whyNeeded text.
     */
    @NonNull
    public final TextView mboundView7;
    // Dirty Flag
    public long mDirtyFlags = -1L;

    /**
     * The count 18 is the highest slot used, which is 17, plus one. Adding a bound view would need
     * both this count and the slot table changed.
     */
    public FragmentGdprConsentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    public FragmentGdprConsentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor's parameter order is not slot order. For example, category is slot
        // 3, status is slot 1 and title is slot 2. A local field count of 0 means no observable
        // fields are tracked, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (androidx.appcompat.widget.SwitchCompat) bindings[5]
                , (androidx.cardview.widget.CardView) bindings[11]
                , (android.widget.TextView) bindings[12]
                , (android.widget.ScrollView) bindings[10]
                , (android.widget.TextView) bindings[9]
                , (android.widget.Button) bindings[16]
                , (androidx.cardview.widget.CardView) bindings[15]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[17]
                , (android.widget.TextView) bindings[8]
                , (androidx.cardview.widget.CardView) bindings[14]
                , (androidx.cardview.widget.CardView) bindings[13]
        );
        // Each view that receives a bound value has its tag cleared after mapping. The views
        // looked up only by id in sViewsWithIds are left as they are.
        this.category.setTag(null);
        this.consent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.moreInfo.setTag(null);
        this.required.setTag(null);
        this.status.setTag(null);
        this.title.setTag(null);
        this.what.setTag(null);
        // Associates this binding with the root view so the binding can later be looked up from
        // that view.
        setRootTag(root);
        // Forces a first full bind at once. With mRequest still null, every view gets the null or
        // false defaults described in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so bit 0x2 replaces any pending 0x1. Either bit falls
            // inside the 0x3 mask that executeBindings checks, so both cause the same full update.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag, whether from invalidateAll or setRequest, counts as a pending
            // rebind.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the request, the same id passed to notifyPropertyChanged in setRequest.
        // Any other id returns false so the caller learns that this binding has no such variable.
        if (1 == variableId) {
            setRequest((dae.gdprconsent.ConsentRequest) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets the request.
     *
     * @param Request the new request
     */
    public void setRequest(@Nullable dae.gdprconsent.ConsentRequest Request) {
        // The field is written before the dirty bit is set, so a binding pass that sees bit 0x1
        // also sees the new request. requestRebind only schedules executeBindings; it does not
        // bind synchronously.
        this.mRequest = Request;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields registered, no field change ever triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock. A setRequest that arrives during this
        // pass therefore sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The request is read once into a local, so every getter below works on the same instance
        // even if setRequest runs meanwhile.
        dae.gdprconsent.ConsentRequest request = mRequest;
        java.lang.String requestWhyNeeded = null;
        java.lang.String requestMoreInformation = null;
        java.lang.String requestTitle = null;
        java.lang.String categoryJavaLangStringGetResourcesGetStringRProStringGdprCaptionRequiredRequiredJavaLangStringGetResourcesGetStringRProStringGdprCaptionNotRequired = null;
        boolean requestConsented = false;
        java.lang.String requestWhat = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxRequestConsented = false;
        java.lang.String requestCategory = null;
        int requestRequiredViewVISIBLEViewGONE = 0;
        boolean requestRequired = false;
        android.graphics.drawable.Drawable statusImageDrawableRequestConsentedAndroidxAppcompatResourcesAppCompatResourcesGetDrawableStatusGetContextRDrawableIcCheckCircleOutlineBlackThirtySixDpIcCheckboxBlankCircleOutlineBlackThirtySixDp = null;
        android.content.res.Resources statusAndroidContentResResourcesRequestConsentedRStringGdprImageAltIsConsentedRStringGdprImageAltIsNotConsentedResources = null;
        String statusContentDescription = null;

        // Bit 0x1 means the request changed and bit 0x2 means everything is invalid. With neither
        // bit set, no view is touched.
        if ((dirtyFlags & 0x3L) != 0) {

                // For a null request, every string stays null and every boolean stays false. The
                // views then show empty texts, an unchecked switch, the blank-circle icon and the
                // not-required caption, with the caption itself hidden and the slot 6 view
                // visible.
                if (request != null) {
                    // read request.whyNeeded
                    requestWhyNeeded = request.getWhyNeeded();
                    // read request.moreInformation
                    requestMoreInformation = request.getMoreInformation();
                    // read request.title
                    requestTitle = request.getTitle();
                    // read request.consented
                    requestConsented = request.isConsented();
                    // read request.consented
                    androidxDatabindingViewDataBindingSafeUnboxRequestConsented = request.isConsented();
                    // read request.what
                    requestWhat = request.getWhat();
                    // read request.category
                    requestCategory = request.getCategory();
                    // read request.required
                    requestRequired = request.isRequired();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(requestConsented) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxRequestConsented) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x400L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if(requestRequired) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x100L;
                    }
            }

                // read request.consented ? R.drawable.ic_check_circle_outline_black_36dp : R.drawable.ic_checkbox_blank_circle_outline_black_36dp
                statusImageDrawableRequestConsentedAndroidxAppcompatResourcesAppCompatResourcesGetDrawableStatusGetContextRDrawableIcCheckCircleOutlineBlackThirtySixDpIcCheckboxBlankCircleOutlineBlackThirtySixDp = ((androidxDatabindingViewDataBindingSafeUnboxRequestConsented) ? (androidx.databinding.ViewDataBinding.getDrawableFromResource(status, R.drawable.ic_check_circle_outline_black_36dp)) : (androidx.databinding.ViewDataBinding.getDrawableFromResource(status, R.drawable.ic_checkbox_blank_circle_outline_black_36dp)));
                // read request.consented ? R.string.gdpr_image_alt_is_consented : R.string.gdpr_image_alt_is_not_consented
                statusAndroidContentResResourcesRequestConsentedRStringGdprImageAltIsConsentedRStringGdprImageAltIsNotConsentedResources = ((androidxDatabindingViewDataBindingSafeUnboxRequestConsented) ? (status.getResources()) : (status.getResources()));
                // read request.consented ? status.getResources().getString(R.string.gdpr_image_alt_is_consented) : status.getResources().getString(R.string.gdpr_image_alt_is_not_consented)
                statusContentDescription = ((androidxDatabindingViewDataBindingSafeUnboxRequestConsented) ? (statusAndroidContentResResourcesRequestConsentedRStringGdprImageAltIsConsentedRStringGdprImageAltIsNotConsentedResources.getString(R.string.gdpr_image_alt_is_consented)) : (statusAndroidContentResResourcesRequestConsentedRStringGdprImageAltIsConsentedRStringGdprImageAltIsNotConsentedResources.getString(R.string.gdpr_image_alt_is_not_consented)));
                // read request.required ? View.VISIBLE : View.GONE
                requestRequiredViewVISIBLEViewGONE = ((requestRequired) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read request.required ? required.getResources().getString(R.string.gdpr_caption_required) : required.getResources().getString(R.string.gdpr_caption_not_required)
                categoryJavaLangStringGetResourcesGetStringRProStringGdprCaptionRequiredRequiredJavaLangStringGetResourcesGetStringRProStringGdprCaptionNotRequired = ((requestRequired) ? (required.getResources().getString(R.string.gdpr_caption_required)) : (required.getResources().getString(R.string.gdpr_caption_not_required)));
        }

        // The initial 0 equals View.VISIBLE. This local is separate from the mboundView6 field,
        // which is reached through this.
        int mboundView6 = 0;

        if((dirtyFlags & 0x3L) != 0) {
                // request.consented || request.required
                if(requestConsented) {
                        requestRequired = true;
                }
            if((dirtyFlags & 0x3L) != 0) {
                    if(requestRequired) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
            }

                // read request.consented || request.required ? View.GONE : View.VISIBLE
                mboundView6 = ((requestRequired) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Every bound view is written in one block. A partial change to the request still
        // refreshes all of them.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.category, requestCategory);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.consent, requestConsented);
            this.mboundView6.setVisibility(mboundView6);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, requestWhyNeeded);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.moreInfo, requestMoreInformation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.required, categoryJavaLangStringGetResourcesGetStringRProStringGdprCaptionRequiredRequiredJavaLangStringGetResourcesGetStringRProStringGdprCaptionNotRequired);
            this.required.setVisibility(requestRequiredViewVISIBLEViewGONE);
            this.status.setImageDrawable(statusImageDrawableRequestConsentedAndroidxAppcompatResourcesAppCompatResourcesGetDrawableStatusGetContextRDrawableIcCheckCircleOutlineBlackThirtySixDpIcCheckboxBlankCircleOutlineBlackThirtySixDp);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, requestTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.what, requestWhat);
            // The status content description is set only when the build SDK int is at least 4. The
            // icon is set regardless.
            if (getBuildSdkInt() >= 4) {
                this.status.setContentDescription(statusContentDescription);
            }
        }
    }
}
