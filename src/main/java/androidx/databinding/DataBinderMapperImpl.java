/*
 * Turns a layout resource id, or a root view's tag string, into the generated binding for one of
 * two layouts. getDataBinder first maps the resource id through the static lookup to a small local
 * constant. It then checks the root view's tag before constructing the binding. getLayoutId goes
 * the other way, from tag to resource id. The static initializer fills the lookup when the class
 * loads, before either method can run.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.eltaza.schoenerfernsehen3.databinding.HolderChannelManagerBindingImpl;

import dae.gdprconsent.databinding.FragmentGdprConsentBindingImpl;

/**
 * Maps the app's two binding layouts to their binding classes, as the Android build generates it
 * from the layouts' data binding tags. Both R classes carry the same layout ids.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_HOLDERCHANNELMANAGER = 1;

  private static final int LAYOUT_FRAGMENTGDPRCONSENT = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 means
   * the id is not one of these layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.eltaza.SchoenerFernsehen3.R.layout.holder_channel_manager, LAYOUT_HOLDERCHANNELMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(dae.gdprconsent.R.layout.fragment_gdpr_consent, LAYOUT_FRAGMENTGDPRCONSENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id yields 0 here and falls through to return null rather than throwing.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view carries no tag cannot be matched to a variant, so this is
        // an error rather than null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HOLDERCHANNELMANAGER: {
          // Only the "_0" tag variant is accepted; any other tag on a known layout throws
          // IllegalArgumentException.
          if ("layout/holder_channel_manager_0".equals(tag)) {
            return new HolderChannelManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for holder_channel_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGDPRCONSENT: {
          if ("layout/fragment_gdpr_consent_0".equals(tag)) {
            return new FragmentGdprConsentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gdpr_consent is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A Java switch on a null String throws NullPointerException, so null is answered with 0
    // first.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/holder_channel_manager_0": return com.eltaza.SchoenerFernsehen3.R.layout.holder_channel_manager;
      case "layout/fragment_gdpr_consent_0": return dae.gdprconsent.R.layout.fragment_gdpr_consent;
    }
    // Unknown tags give 0, the same "no layout" value the lookup uses.
    return 0;
  }
}
