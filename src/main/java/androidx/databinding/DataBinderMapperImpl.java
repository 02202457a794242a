package androidx.databinding;

/**
 * Written where the data binding compiler would generate it: DataBindingUtil looks this class up
 * by name and asks it, through the app's own mapper, for the binding of a data binding layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Binding lookups go to the mappers added here; the app's mapper is the only one.
   */
  DataBinderMapperImpl() {
    addMapper(new com.quabevel.linx.DataBinderMapperImpl());
  }
}
