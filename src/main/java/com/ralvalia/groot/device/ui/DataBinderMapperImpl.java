/*
 * Maps this module's data-binding layouts to their binding classes. A layout resource id is first
 * turned into a small local id through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on
 * that local id, checks the root view's tag against the layout's expected tag string, and builds
 * the matching BindingImpl. InnerLayoutIdLookup runs the other way, from tag string to layout
 * resource id, and InnerBrLookup turns binding variable ids into their names. Layouts this class
 * does not know come back as null or 0, and collectDependencies names three other mappers; all
 * tables are static and filled once when their class is initialized.
 */
package com.ralvalia.groot.device.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.databinding.DeviceActityTodayReportBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceVideoBandLayoutBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceChooserPhotoItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceAestheticStyleItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceAestheticLayoutBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityWatchDialPhotoBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGalleryBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityAddPeopleBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityBtPairBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGuidePhoneBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGuideShareBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityPeopleListBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceAddPeopleItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceBlePhoneActivityBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceChooseDeviceItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceChooserDeviceItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceColorChooseItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceContactListBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceContactLitsItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceLocationChooseItemBindingImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceUnbindForCodeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids for the 21 layouts, each value from 1 to 21 used once. 0 is left free because
   * SparseIntArray.get returns 0 for a missing key, which getDataBinder reads as "not one of these
   * layouts". Adding a layout takes an unused number here, a put in the static block below, a case
   * in the switch and an entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_DEVICEACTITYTODAYREPORT = 1;

  private static final int LAYOUT_DEVICEVIDEOBANDLAYOUT = 21;

  private static final int LAYOUT_DEVICECHOOSERPHOTOITEM = 15;

  private static final int LAYOUT_DEVICEAESTHETICSTYLEITEM = 11;

  private static final int LAYOUT_DEVICEAESTHETICLAYOUT = 10;

  private static final int LAYOUT_DEVICEACTIVITYWATCHDIALPHOTO = 8;

  private static final int LAYOUT_DEVICEACTIVITYGALLERY = 4;

  private static final int LAYOUT_DEVICEACTIVITYADDPEOPLE = 2;

  private static final int LAYOUT_DEVICEACTIVITYBTPAIR = 3;



  private static final int LAYOUT_DEVICEACTIVITYGUIDEPHONE = 5;

  private static final int LAYOUT_DEVICEACTIVITYGUIDESHARE = 6;

  private static final int LAYOUT_DEVICELOCATIONCHOOSEITEM = 19;

  private static final int LAYOUT_DEVICEADDPEOPLEITEM = 9;



  private static final int LAYOUT_DEVICEBLEPHONEACTIVITY = 12;

  private static final int LAYOUT_DEVICECHOOSEDEVICEITEM = 13;

  private static final int LAYOUT_DEVICECHOOSERDEVICEITEM = 14;

  private static final int LAYOUT_DEVICEUNBINDFORCODE = 20;

  private static final int LAYOUT_DEVICEACTIVITYPEOPLELIST = 7;



  private static final int LAYOUT_DEVICECOLORCHOOSEITEM = 16;

  private static final int LAYOUT_DEVICECONTACTLIST = 17;

  private static final int LAYOUT_DEVICECONTACTLITSITEM = 18;

  /**
   * Keyed by R.layout resource id and valued by the local ids above, with capacity for exactly its
   * 21 entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // A layout missing from this block never reaches the switch in getDataBinder, even if it has a
    // case there, because its lookup yields 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_actity_today_report, LAYOUT_DEVICEACTITYTODAYREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_add_people, LAYOUT_DEVICEACTIVITYADDPEOPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_bt_pair, LAYOUT_DEVICEACTIVITYBTPAIR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_guide_phone, LAYOUT_DEVICEACTIVITYGUIDEPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_guide_share, LAYOUT_DEVICEACTIVITYGUIDESHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_people_list, LAYOUT_DEVICEACTIVITYPEOPLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_add_people_item, LAYOUT_DEVICEADDPEOPLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_ble_phone_activity, LAYOUT_DEVICEBLEPHONEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_choose_device_item, LAYOUT_DEVICECHOOSEDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_chooser_device_item, LAYOUT_DEVICECHOOSERDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_color_choose_item, LAYOUT_DEVICECOLORCHOOSEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_contact_list, LAYOUT_DEVICECONTACTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_contact_lits_item, LAYOUT_DEVICECONTACTLITSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_location_choose_item, LAYOUT_DEVICELOCATIONCHOOSEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_unbind_for_code, LAYOUT_DEVICEUNBINDFORCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_video_band_layout, LAYOUT_DEVICEVIDEOBANDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_chooser_photo_item, LAYOUT_DEVICECHOOSERPHOTOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_aesthetic_style_item, LAYOUT_DEVICEAESTHETICSTYLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_aesthetic_layout, LAYOUT_DEVICEAESTHETICLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_watch_dial_photo, LAYOUT_DEVICEACTIVITYWATCHDIALPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_activity_gallery, LAYOUT_DEVICEACTIVITYGALLERY);
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.device_activity_gallery looks
   * up to 4, the view's tag must equal "layout/device_activity_gallery_0", and a
   * DeviceActivityGalleryBindingImpl is returned. The same id with any other tag throws
   * IllegalArgumentException naming the layout and the tag received. A layoutId not in the table
   * gives 0, and the method returns null without reading the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only known layouts reach the tag check, so a view without a tag is an error only for this
    // module's layouts.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag fails here with a RuntimeException, so the comparisons in the switch only ever
      // see a non-null tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The cases cover all 21 local ids and the table holds no other values. So once the id is
      // positive, every path either returns a binding or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_DEVICEACTIVITYGALLERY: {
          // The match is exact and must be the same string that InnerLayoutIdLookup maps back to
          // this layout.
          if ("layout/device_activity_gallery_0".equals(tag)) {
            return new DeviceActivityGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYWATCHDIALPHOTO: {
          if ("layout/device_activity_watch_dial_photo_0".equals(tag)) {
            return new DeviceActivityWatchDialPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_watch_dial_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEAESTHETICLAYOUT: {
          if ("layout/device_aesthetic_layout_0".equals(tag)) {
            return new DeviceAestheticLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_aesthetic_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEAESTHETICSTYLEITEM: {
          if ("layout/device_aesthetic_style_item_0".equals(tag)) {
            return new DeviceAestheticStyleItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_aesthetic_style_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECHOOSERPHOTOITEM: {
          if ("layout/device_chooser_photo_item_0".equals(tag)) {
            return new DeviceChooserPhotoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_chooser_photo_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEVIDEOBANDLAYOUT: {
          if ("layout/device_video_band_layout_0".equals(tag)) {
            return new DeviceVideoBandLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_video_band_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTITYTODAYREPORT: {
          if ("layout/device_actity_today_report_0".equals(tag)) {
            return new DeviceActityTodayReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_actity_today_report is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYADDPEOPLE: {
          if ("layout/device_activity_add_people_0".equals(tag)) {
            return new DeviceActivityAddPeopleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_add_people is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYBTPAIR: {
          if ("layout/device_activity_bt_pair_0".equals(tag)) {
            return new DeviceActivityBtPairBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_bt_pair is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYGUIDEPHONE: {
          if ("layout/device_activity_guide_phone_0".equals(tag)) {
            return new DeviceActivityGuidePhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_guide_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYGUIDESHARE: {
          if ("layout/device_activity_guide_share_0".equals(tag)) {
            return new DeviceActivityGuideShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_guide_share is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEACTIVITYPEOPLELIST: {
          if ("layout/device_activity_people_list_0".equals(tag)) {
            return new DeviceActivityPeopleListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_activity_people_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEADDPEOPLEITEM: {
          if ("layout/device_add_people_item_0".equals(tag)) {
            return new DeviceAddPeopleItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_add_people_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEBLEPHONEACTIVITY: {
          if ("layout/device_ble_phone_activity_0".equals(tag)) {
            return new DeviceBlePhoneActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_ble_phone_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECHOOSEDEVICEITEM: {
          if ("layout/device_choose_device_item_0".equals(tag)) {
            return new DeviceChooseDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_choose_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECHOOSERDEVICEITEM: {
          if ("layout/device_chooser_device_item_0".equals(tag)) {
            return new DeviceChooserDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_chooser_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECOLORCHOOSEITEM: {
          if ("layout/device_color_choose_item_0".equals(tag)) {
            return new DeviceColorChooseItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_color_choose_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECONTACTLIST: {
          if ("layout/device_contact_list_0".equals(tag)) {
            return new DeviceContactListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_contact_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICECONTACTLITSITEM: {
          if ("layout/device_contact_lits_item_0".equals(tag)) {
            return new DeviceContactLitsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_contact_lits_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICELOCATIONCHOOSEITEM: {
          if ("layout/device_location_choose_item_0".equals(tag)) {
            return new DeviceLocationChooseItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_location_choose_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEUNBINDFORCODE: {
          if ("layout/device_unbind_for_code_0".equals(tag)) {
            return new DeviceUnbindForCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_unbind_for_code is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup returned 0, meaning the layout id is not one of this module's.
    return null;
  }

  /**
   * Variant for a layout given as several root views. A null or empty array returns null at once.
   * For a known layout only the tag of views[0] is checked, and a null tag there throws
   * RuntimeException. Every path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the rest of the array is not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The name of a BR id of this module, or null for an id it doesn't know.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Keys are the BR constants, so BR.item yields "item".
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Reverse of the tag check in getDataBinder: "layout/device_contact_list_0" yields
   * R.layout.device_contact_list. A null tag, or a tag not in InnerLayoutIdLookup, yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check is needed because HashMap.get returns null for a missing key, and unboxing
    // that null into int would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Lists the mappers of the data binding base adapters, the base UI module and the global module.
   * A new ArrayList is built on every call, so a caller's changes to it do not reach later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralvalia.groot.base.ui.DataBinderMapperImpl());
    result.add(new com.ralvalia.groot.global.DataBinderMapperImpl());
    return result;
  }

  /**
   * Name table for binding variable ids, filled once with its 14 entries when the class is first
   * used. Each name must pair with the BR field used as its key.
   */
  public static class InnerBrLookup {
    public static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(14);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.adapter, "adapter");
      sKeys.put(BR.aestheticViewModel, "aestheticViewModel");
      sKeys.put(BR.blePhoneViewModel, "blePhoneViewModel");
      sKeys.put(BR.contactListViewModel, "contactListViewModel");
      sKeys.put(BR.enabled, "enabled");
      sKeys.put(BR.hideAvatar, "hideAvatar");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.model, "model");
      sKeys.put(BR.person, "person");
      sKeys.put(BR.photoViewModel, "photoViewModel");
      sKeys.put(BR.position, "position");
      sKeys.put(BR.title, "title");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * Tag-to-layout table holding the same 21 layouts as INTERNAL_LAYOUT_ID_LOOKUP. Each key is the
   * exact tag getDataBinder accepts for that layout, so a layout added there needs its tag added
   * here too.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(21);

    static {
      sKeys.put("layout/device_actity_today_report_0", com.ralvalia.groot.device.ui.R.layout.device_actity_today_report);
      sKeys.put("layout/device_activity_add_people_0", com.ralvalia.groot.device.ui.R.layout.device_activity_add_people);
      sKeys.put("layout/device_activity_bt_pair_0", com.ralvalia.groot.device.ui.R.layout.device_activity_bt_pair);
      sKeys.put("layout/device_activity_guide_phone_0", com.ralvalia.groot.device.ui.R.layout.device_activity_guide_phone);
      sKeys.put("layout/device_activity_guide_share_0", com.ralvalia.groot.device.ui.R.layout.device_activity_guide_share);
      sKeys.put("layout/device_activity_people_list_0", com.ralvalia.groot.device.ui.R.layout.device_activity_people_list);
      sKeys.put("layout/device_add_people_item_0", com.ralvalia.groot.device.ui.R.layout.device_add_people_item);
      sKeys.put("layout/device_ble_phone_activity_0", com.ralvalia.groot.device.ui.R.layout.device_ble_phone_activity);
      sKeys.put("layout/device_choose_device_item_0", com.ralvalia.groot.device.ui.R.layout.device_choose_device_item);
      sKeys.put("layout/device_chooser_device_item_0", com.ralvalia.groot.device.ui.R.layout.device_chooser_device_item);
      sKeys.put("layout/device_color_choose_item_0", com.ralvalia.groot.device.ui.R.layout.device_color_choose_item);
      sKeys.put("layout/device_contact_list_0", com.ralvalia.groot.device.ui.R.layout.device_contact_list);
      sKeys.put("layout/device_contact_lits_item_0", com.ralvalia.groot.device.ui.R.layout.device_contact_lits_item);
      sKeys.put("layout/device_location_choose_item_0", com.ralvalia.groot.device.ui.R.layout.device_location_choose_item);
      sKeys.put("layout/device_unbind_for_code_0", com.ralvalia.groot.device.ui.R.layout.device_unbind_for_code);
      sKeys.put("layout/device_activity_gallery_0", com.ralvalia.groot.device.ui.R.layout.device_activity_gallery);
      sKeys.put("layout/device_activity_watch_dial_photo_0", com.ralvalia.groot.device.ui.R.layout.device_activity_watch_dial_photo);
      sKeys.put("layout/device_aesthetic_layout_0", com.ralvalia.groot.device.ui.R.layout.device_aesthetic_layout);
      sKeys.put("layout/device_aesthetic_style_item_0", com.ralvalia.groot.device.ui.R.layout.device_aesthetic_style_item);
      sKeys.put("layout/device_chooser_photo_item_0", com.ralvalia.groot.device.ui.R.layout.device_chooser_photo_item);
      sKeys.put("layout/device_video_band_layout_0", com.ralvalia.groot.device.ui.R.layout.device_video_band_layout);
    }
  }
}
