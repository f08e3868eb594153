/*
 * Drives a paged registration flow: a ViewPager2 with swiping turned off, whose page is switched
 * only by LiveData observers on a shared ControlViewModel. initView fetches the ViewModel,
 * attaches the adapter and subscribes the observers. initData then copies third-party sign-in
 * extras into the ViewModel and seeds agreementChecked, which moves the pager to page 0. A
 * selected area jumps to the last page, and a posted registeredUuid hands off to
 * RegisteredSuccessActivity. initView must run before initData, because initData dereferences
 * controlViewModel.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.user.adapters.RegisterAdapter;
import com.ralvalia.groot.user.model.entity.CountryArea;

import java.util.UUID;

public class RegisterActivity extends BaseActivity {

    /**
     * Obtained through ViewModelProvider with this activity as owner, so its values survive
     * configuration changes. Any component that requests it from the same owner gets the same
     * instance.
     */
    public static class ControlViewModel extends ViewModel {
        /**
         * Plain copy of the token that authTokenLiveData also carries; loadThirdPartyExtras writes
         * both from the same extra.
         */
        public String authToken = "";
        public final MutableLiveData<CountryArea> areaLiveData = new MutableLiveData<>();
        /**
         * Only areaLiveData is observed here, so setting pendingArea does not move the pager.
         */
        public final MutableLiveData<CountryArea> pendingArea = new MutableLiveData<>();
        public final MutableLiveData<Boolean> agreementChecked = new MutableLiveData<>();
        public final MutableLiveData<UUID> registeredUuid = new MutableLiveData<>();

        public final MutableLiveData<ThirdAccountType> thirdAccountTypeLiveData = new MutableLiveData<>();
        public final MutableLiveData<String> authTokenLiveData = new MutableLiveData<>();
        public final MutableLiveData<String> thirdIcon = new MutableLiveData<>();
        public final MutableLiveData<String> thirdName = new MutableLiveData<>();
        
        /**
         * Any non-null value makes onRegisterStateChanged reset the pager to page 0 with the C2
         * title.
         */
        public void acceptAgreement() {
            this.agreementChecked.setValue(true);
        }
        public void setPendingArea(CountryArea area) {
            this.pendingArea.setValue(area);
        }
        public void selectArea(CountryArea area) {
            this.areaLiveData.setValue(area);
        }
    }

    public ViewPager2 viewPager;
    public FeatureTitleBar titleBar;
    public ControlViewModel controlViewModel;
    public RegisterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        // Registers this activity with AppRuntime; onRegisterSuccess later calls
        // AppRuntime.finishActivities before starting the success screen.
        AppRuntime.addActivity(this);
    }

    /**
     * Fills the ViewModel only when both the third_type and auth_token extras are present;
     * otherwise it leaves every third-party field unset. A missing icon or name becomes an empty
     * string rather than staying unset.
     */
    public final void loadThirdPartyExtras() {
        Intent intent = getIntent();
        if (!intent.hasExtra("third_type")) {
            return;
        }

        if (!intent.hasExtra("auth_token")) {
            return;
        }

        String icon = "";
        if (intent.hasExtra("third_icon")) {
            icon = intent.getStringExtra("third_icon");
        }
        controlViewModel.thirdIcon.setValue(icon);

        String name = "";
        if (intent.hasExtra("third_name")) {
            name = intent.getStringExtra("third_name");
        }
        controlViewModel.thirdName.setValue(name);

        if (intent.hasExtra("third_type")) {
            String typeValue = intent.getStringExtra("third_type");
            ThirdAccountType type = ThirdAccountType.from(typeValue);
            controlViewModel.thirdAccountTypeLiveData.setValue(type);
        }

        controlViewModel.authToken = intent.getStringExtra("auth_token");
        controlViewModel.authTokenLiveData.setValue(intent.getStringExtra("auth_token"));
    }

    @Override
    public void initData() {
        loadThirdPartyExtras();
        // Seeds the flag only when it has no value yet. After a configuration change the retained
        // ViewModel already holds true, and the observer added in initView delivers that value
        // again.
        if (controlViewModel.agreementChecked.getValue() == null) {
            controlViewModel.acceptAgreement();
        }
    }

    public final void observeViewModel() {
        controlViewModel.agreementChecked.observe(this, this::onRegisterStateChanged);
        controlViewModel.areaLiveData.observe(this, this::onAreaSelected);
        controlViewModel.registeredUuid.observe(this, this::onRegisterSuccess);
    }

    @Override
    public void initView() {
        ViewModelProvider provider = new ViewModelProvider(this);
        titleBar = findViewById(R.id.T3);
        controlViewModel = provider.get(ControlViewModel.class);
        adapter = new RegisterAdapter(this);
        viewPager = findViewById(R.id.H4);
        viewPager.setAdapter(adapter);
        // With swiping disabled, the observers below are the only way pages change.
        viewPager.setUserInputEnabled(false);
        observeViewModel();
    }

    private void onAreaSelected(CountryArea area) {
        if (area != null) {
            // The guard avoids setCurrentItem(-1) on an empty adapter; with 3 pages this selects
            // item 2.
            if (adapter.getItemCount() > 0) {
                titleBar.setTitle("");
                viewPager.setCurrentItem(adapter.getItemCount() - 1);
            }
        }
    }

    private void onRegisterStateChanged(Boolean aBoolean) {
        if (aBoolean != null) {
            if (adapter.getItemCount() > 0) {
                titleBar.setTitle(getString(R.string.C2));
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * The UUID itself is not used; any posted value, including null, triggers the hand-off.
     */
    private void onRegisterSuccess(UUID uuid) {
        AppRuntime.finishActivities();
        startActivity(new Intent(this, RegisteredSuccessActivity.class));
    }
}
