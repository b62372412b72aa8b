package androidx.databinding;

/**
 * The app's merged data-binder mapper (the piece the data-binding build generates in the app under this
 * name); DataBindingUtil loads it by name and consults it for every binding layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new top.valvanix.blehelper.DataBinderMapperImpl());
    }
}
