package androidx.databinding;

/**
 * The app's data binding mapper, which DataBindingUtil loads by this name: it joins each module's
 * mapper, found by its package when first needed.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.ralvalia.groot.global");
        addMapper("com.ralvalia.groot.base.ui");
        addMapper("com.ralvalia.groot.device.ui");
        addMapper("com.ralvalia.groot.main.ui");
        addMapper("com.ralvalia.groot.user.ui");
    }
}
