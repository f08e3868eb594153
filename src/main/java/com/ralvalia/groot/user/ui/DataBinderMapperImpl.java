/*
 * Maps this module's layout resources to their generated binding classes for the data-binding
 * library. getDataBinder turns a layout resource id into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view carries the tag string expected for
 * that layout and builds the matching binding. getLayoutId runs the other way, from tag string to
 * resource id, through InnerLayoutIdLookup. collectDependencies names the mappers of the modules
 * this one builds on, and convertBrIdToString turns bindable-property ids back into names.
 */
package com.ralvalia.groot.user.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.databinding.UserAccountSelectAgreementBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserAccountVerificationBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountAttentionBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountCountDownBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountSecurityBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountSubmitBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityCancellationBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityPerManagerBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserActivityRegisterSuccBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserInputEmailBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserInputPassWordBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserLayoutCompleteVerifyBindingImpl;
import com.ralvalia.groot.user.ui.databinding.UserPerManagerItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers run from 1 to 13, with none at 0, because SparseIntArray.get returns 0 for a
   * missing key and getDataBinder reads 0 as a layout that is not in this module. A new layout
   * needs a fresh positive number here, an entry in both lookup tables and a case in the switch.
   */
  private static final int LAYOUT_USERACCOUNTSELECTAGREEMENT = 1;

  private static final int LAYOUT_USERACCOUNTVERIFICATION = 2;

  private static final int LAYOUT_USERACTIVITYACCOUNTATTENTION = 3;

  private static final int LAYOUT_USERACTIVITYACCOUNTCOUNTDOWN = 4;

  private static final int LAYOUT_USERACTIVITYACCOUNTSECURITY = 5;

  private static final int LAYOUT_USERACTIVITYACCOUNTSUBMIT = 6;

  private static final int LAYOUT_USERACTIVITYCANCELLATION = 7;

  private static final int LAYOUT_USERACTIVITYPERMANAGER = 8;

  private static final int LAYOUT_USERACTIVITYREGISTERSUCC = 9;

  private static final int LAYOUT_USERINPUTEMAIL = 10;

  private static final int LAYOUT_USERINPUTPASSWORD = 11;

  private static final int LAYOUT_USERLAYOUTCOMPLETEVERIFY = 12;

  private static final int LAYOUT_USERPERMANAGERITEM = 13;

  /**
   * Keyed by R.layout resource id and valued by the local numbers above. Its capacity of 13
   * matches the entries put in the static block, and the switch in getDataBinder must have a case
   * for each value.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_account_select_agreement, LAYOUT_USERACCOUNTSELECTAGREEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_account_verification, LAYOUT_USERACCOUNTVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_account_attention, LAYOUT_USERACTIVITYACCOUNTATTENTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_account_count_down, LAYOUT_USERACTIVITYACCOUNTCOUNTDOWN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_account_security, LAYOUT_USERACTIVITYACCOUNTSECURITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_account_submit, LAYOUT_USERACTIVITYACCOUNTSUBMIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_cancellation, LAYOUT_USERACTIVITYCANCELLATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_per_manager, LAYOUT_USERACTIVITYPERMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_activity_register_succ, LAYOUT_USERACTIVITYREGISTERSUCC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_input_email, LAYOUT_USERINPUTEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_input_pass_word, LAYOUT_USERINPUTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_layout_complete_verify, LAYOUT_USERLAYOUTCOMPLETEVERIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_per_manager_item, LAYOUT_USERPERMANAGERITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity 3 matches the three mappers added: the library's base-adapter mapper and those
    // of the base UI and global modules, whose layouts this mapper does not resolve itself.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralvalia.groot.base.ui.DataBinderMapperImpl());
    result.add(new com.ralvalia.groot.global.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // An unknown layout id gives 0 from the sparse array, skips the whole block and ends in the
    // null return, so bindings are only built for the thirteen listed layouts. For example,
    // R.layout.user_input_email gives 10 and reaches the LAYOUT_USERINPUTEMAIL case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be local. An untagged root view then fails
      // at once with a RuntimeException and never reaches a case.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_USERACCOUNTSELECTAGREEMENT: {
          // Each case accepts only the exact tag string of its own layout. Any other tag, such as
          // that of a different layout inflated under this id, throws IllegalArgumentException
          // carrying the received tag.
          if ("layout/user_account_select_agreement_0".equals(tag)) {
            return new UserAccountSelectAgreementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_account_select_agreement is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACCOUNTVERIFICATION: {
          if ("layout/user_account_verification_0".equals(tag)) {
            return new UserAccountVerificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_account_verification is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYACCOUNTATTENTION: {
          if ("layout/user_activity_account_attention_0".equals(tag)) {
            return new UserActivityAccountAttentionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_account_attention is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYACCOUNTCOUNTDOWN: {
          if ("layout/user_activity_account_count_down_0".equals(tag)) {
            return new UserActivityAccountCountDownBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_account_count_down is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYACCOUNTSECURITY: {
          if ("layout/user_activity_account_security_0".equals(tag)) {
            return new UserActivityAccountSecurityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_account_security is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYACCOUNTSUBMIT: {
          if ("layout/user_activity_account_submit_0".equals(tag)) {
            return new UserActivityAccountSubmitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_account_submit is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYCANCELLATION: {
          if ("layout/user_activity_cancellation_0".equals(tag)) {
            return new UserActivityCancellationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_cancellation is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYPERMANAGER: {
          if ("layout/user_activity_per_manager_0".equals(tag)) {
            return new UserActivityPerManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_per_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_USERACTIVITYREGISTERSUCC: {
          if ("layout/user_activity_register_succ_0".equals(tag)) {
            return new UserActivityRegisterSuccBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_register_succ is invalid. Received: " + tag);
        }
        case  LAYOUT_USERINPUTEMAIL: {
          if ("layout/user_input_email_0".equals(tag)) {
            return new UserInputEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_input_email is invalid. Received: " + tag);
        }
        case  LAYOUT_USERINPUTPASSWORD: {
          if ("layout/user_input_pass_word_0".equals(tag)) {
            return new UserInputPassWordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_input_pass_word is invalid. Received: " + tag);
        }
        case  LAYOUT_USERLAYOUTCOMPLETEVERIFY: {
          if ("layout/user_layout_complete_verify_0".equals(tag)) {
            return new UserLayoutCompleteVerifyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_layout_complete_verify is invalid. Received: " + tag);
        }
        case  LAYOUT_USERPERMANAGERITEM: {
          if ("layout/user_per_manager_item_0".equals(tag)) {
            return new UserPerManagerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_per_manager_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
      int layoutId) {
    // For multi-root views, a null or empty array or a layout id outside this module returns null
    // before any view is touched, so view[0] is only read when at least one view exists.
    if (view == null || view.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 ) {
      return null;
    }
    final Object tag = view[0].getTag();
    if(tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // No binding is built from several root views here, so a known layout with a tagged first view
    // still yields null.
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Each case returns the field name of a BR id, and any id not listed returns null.
    switch (localId) {
      case BR._all: return "_all";
      case BR.enabled: return "enabled";
      case BR.title: return "title";
      case BR.viewModel: return "viewModel";
      case BR.account: return "account";
      case BR.permissions: return "permissions";
      default: return null;
    }
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is consulted. An unknown tag also returns 0, because the
    // boxed lookup result is null and must not be unboxed.
    if (tag == null) {
      return 0;
    }
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Reverse table from root-view tag string to R.layout id, used only by getLayoutId. Each key is
   * the same string the matching getDataBinder case compares against, so a change to one must be
   * made to the other.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/user_account_select_agreement_0", R.layout.user_account_select_agreement);
      sKeys.put("layout/user_account_verification_0", R.layout.user_account_verification);
      sKeys.put("layout/user_activity_account_attention_0", R.layout.user_activity_account_attention);
      sKeys.put("layout/user_activity_account_count_down_0", R.layout.user_activity_account_count_down);
      sKeys.put("layout/user_activity_account_security_0", R.layout.user_activity_account_security);
      sKeys.put("layout/user_activity_account_submit_0", R.layout.user_activity_account_submit);
      sKeys.put("layout/user_activity_cancellation_0", R.layout.user_activity_cancellation);
      sKeys.put("layout/user_activity_per_manager_0", R.layout.user_activity_per_manager);
      sKeys.put("layout/user_activity_register_succ_0", R.layout.user_activity_register_succ);
      sKeys.put("layout/user_input_email_0", R.layout.user_input_email);
      sKeys.put("layout/user_input_pass_word_0", R.layout.user_input_pass_word);
      sKeys.put("layout/user_layout_complete_verify_0", R.layout.user_layout_complete_verify);
      sKeys.put("layout/user_per_manager_item_0", R.layout.user_per_manager_item);
    }
  }
}
