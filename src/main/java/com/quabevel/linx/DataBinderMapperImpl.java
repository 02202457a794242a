/*
 * Connects the app's two data-bound layouts, video_call_layout and video_call_popup, to their
 * generated binding classes, and turns binding variable ids into their names. A static table turns
 * a layout resource id into a local constant. getDataBinder then checks the root view's tag
 * against the one expected string before it builds the matching binding. Two nested holder classes
 * keep the reverse tag-to-layout map and the id-to-name table. collectDependencies adds the base
 * adapters mapper so its bindings are looked up too.
 */
package com.quabevel.linx;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabevel.linx.databinding.VideoCallLayoutBindingImpl;
import com.quabevel.linx.databinding.VideoCallPopupBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_VIDEOCALLLAYOUT = 1;

  private static final int LAYOUT_VIDEOCALLPOPUP = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 can
   * mean "not this module's layout".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_call_layout, LAYOUT_VIDEOCALLLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_call_popup, LAYOUT_VIDEOCALLPOPUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.video_call_popup gives 2, while any layout not in the table gives 0
    // and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_VIDEOCALLLAYOUT: {
          // Only the exact tag string for this layout passes; a root tagged with anything else
          // throws, even though the layout id matched.
          if ("layout/video_call_layout_0".equals(tag)) {
            return new VideoCallLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_call_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOCALLPOPUP: {
          if ("layout/video_call_popup_0".equals(tag)) {
            return new VideoCallPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_call_popup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup; for a known layout, the first view
    // must carry a tag, and the result is null in either case.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of the tag check, so "layout/video_call_popup_0" gives
    // R.layout.video_call_popup; a null or unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 to 4 are stored, and SparseArray.get gives null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Bindings from the base adapters library are then resolved by that mapper rather than this
    // one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "context");
      sKeys.put(2, "inVideoCall");
      sKeys.put(3, "name");
      sKeys.put(4, "seconds_left");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys must match the tag strings tested in getDataBinder, or layouts resolved through
     * this map will fail that check.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/video_call_layout_0", R.layout.video_call_layout);
      sKeys.put("layout/video_call_popup_0", R.layout.video_call_popup);
    }
  }
}
