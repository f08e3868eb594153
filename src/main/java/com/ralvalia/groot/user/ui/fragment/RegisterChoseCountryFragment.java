/*
 * Builds the country picker for registration: initData fetches the country groups once, turns each
 * into a list of Area items in areaGroups, preselects one country and shows every group. Each
 * group list becomes its own CountryAdapter inside the single ConcatAdapter; clearSearchAdapters
 * and showAllCountries swap that set of adapters wholesale. The search watcher rebuilds filtered
 * adapters from areaGroups on every edit. A tap updates the selected flags on the shared
 * CountryArea objects and reports the choice to the activity-scoped ControlViewModel.
 */
package com.ralvalia.groot.user.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.adapters.CountryAdapter;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.Area;
import com.ralvalia.groot.user.model.entity.CountryArea;
import com.ralvalia.groot.user.model.entity.CountryGroup;
import com.ralvalia.groot.user.model.entity.RecyclerViewClickListener;
import com.ralvalia.groot.user.model.entity.RegionArea;
import com.ralvalia.groot.user.model.entity.SimpleTextWatcher;
import com.ralvalia.groot.user.model.entity.SortLinkedList;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.RegisterActivity;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RegisterChoseCountryFragment extends BaseFragment {

    /**
     * Holds one child CountryAdapter per displayed group; it is attached to countryList once in
     * initView and only its children are replaced afterwards.
     */
    public final ConcatAdapter concatAdapter = new ConcatAdapter();
    /**
     * Orders areas by item type; it is handed to every SortLinkedList built from server data.
     */
    public final Comparator<Area> areaComparator = RegisterChoseCountryFragment::compareByItemType;
    /**
     * Master data filled once by initData; the optional current-country list comes first, then one
     * list per server group. Search only reads it, so clearing the query restores the full view.
     */
    public final List<List<Area>> areaGroups = new LinkedList<>();
    public EditText searchEditText;
    public RegisterActivity.ControlViewModel controlViewModel;
    public RecyclerView countryList;
    public View clearButton;
    public View emptyView;

    @Override
    public void initData() {
        // The success callback uses controlViewModel and emptyView, so initView must have run
        // before the response arrives. A failure leaves the list empty.
        UserApi.getCountryGroups(new AsyncCallback<RestResult<CountryGroup>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<CountryGroup> result) {
                CountryGroup data = result.getResult();
                // A null payload or no groups at all shows nothing, even if a current country was
                // sent.
                if (data == null || data.getGroups().isEmpty()) {
                    return;
                }
                // The current country, when named, becomes a one-item group with no header, placed
                // before all server groups.
                if (data.getCurrentCountry() != null && !TextUtils.isEmpty(data.getCurrentCountry().getCountryName())) {
                    List<Area> currentCountryList = new SortLinkedList<>(areaComparator);
                    CountryGroup.Country currentCountry = data.getCurrentCountry();
                    CountryArea countryArea = new CountryArea(currentCountry.getCountryName());
                    countryArea.setCountryCode(currentCountry.getCountryCode());
                    countryArea.setFlagIcon(currentCountry.getCountryNationalFlagIcon());
                    countryArea.setPhoneCode(currentCountry.getCountryPhoneCode());
                    currentCountryList.add(countryArea);
                    areaGroups.add(currentCountryList);
                }
                for (CountryGroup.Groups group : data.getGroups()) {
                    String groupName = group.getGroupName();
                    List<Area> areaList = new SortLinkedList<>(areaComparator);
                    // Each server group starts with a RegionArea header built from the group name,
                    // followed by its countries.
                    RegionArea regionArea = new RegionArea(groupName);
                    areaList.add(regionArea);
                    List<CountryGroup.Country> countries = group.getCountrys();
                    // A group with null or no countries still adds a list that holds only its
                    // header.
                    if (countries != null && !countries.isEmpty()) {
                        for (CountryGroup.Country country : countries) {
                            CountryArea countryArea = new CountryArea(country.getCountryName());
                            countryArea.setCountryCode(country.getCountryCode());
                            countryArea.setFlagIcon(country.getCountryNationalFlagIcon());
                            countryArea.setPhoneCode(country.getCountryPhoneCode());
                            areaList.add(countryArea);
                        }
                    }
                    areaGroups.add(areaList);
                }
                // Preselect the first country found
                selectCurrent:
                for (List<Area> subArea : areaGroups) {
                    for (Area area : subArea) {
                        if (area instanceof CountryArea && area.type() == Area.Type.COUNTRY) {
                            CountryArea countryArea = (CountryArea) area;
                            countryArea.setSelected(true);
                            controlViewModel.setPendingArea(countryArea);
                            break selectCurrent;
                        }
                    }
                }
                showAllCountries();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
            }
        });
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Scoped to the activity, so the pending and selected area are shared with
        // RegisterActivity and any other fragment using the same ViewModel.
        controlViewModel = new ViewModelProvider(requireActivity())
                .get(RegisterActivity.ControlViewModel.class);
        searchEditText = view.findViewById(R.id.r3);
        countryList = view.findViewById(R.id.T2);
        clearButton = view.findViewById(R.id.A);
        emptyView = view.findViewById(R.id.T1);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        countryList.setLayoutManager(manager);
        countryList.setAdapter(concatAdapter);
        // Must come after the findViewById calls, because setupListeners dereferences the search
        // box, the clear button and countryList.
        setupListeners();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.e0, container, false);
    }

    private void onClearClicked(View view) {
        // Emptying the text fires afterTextChanged, which restores the full list.
        searchEditText.setText("");
    }

    public final void setupListeners() {
        clearButton.setOnClickListener(this::onClearClicked);
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every change removes all current adapters first. A blank or all-space query
                // falls back to showing every group.
                String keyword = editable.toString().trim();
                clearSearchAdapters();
                if (keyword.isEmpty()) {
                    showAllCountries();
                } else {
                    for (List<Area> subItem : areaGroups) {
                        List<Area> countries = new SortLinkedList<>();
                        for (Area area : subItem) {
                            if (area.type() == Area.Type.COUNTRY) {
                                // The match is a case-sensitive prefix test: "Ch" keeps "China"
                                // and "Chile" but not "chad".
                                if (area.name().startsWith(keyword)) {
                                    countries.add(area);
                                }
                            }
                        }
                        if (!countries.isEmpty()) {
                            // Keep the group header in front of the matches
                            if (subItem.get(0).type() != Area.Type.COUNTRY) {
                                countries.add(0, subItem.get(0));
                            }
                            concatAdapter.addAdapter(new CountryAdapter(countries, keyword));
                        }
                    }
                    // Only headers are added along with matches, so a zero count means no country
                    // matched anywhere.
                    if (concatAdapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    concatAdapter.notifyDataSetChanged();
                }
            }
        });
        RecyclerViewClickListener itemClickListener = new RecyclerViewClickListener(context, countryList) {
            @Override
            public void onClick(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int position) {
                // The cast relies on every child adapter of concatAdapter being a CountryAdapter,
                // which both showAllCountries and the search path ensure.
                Area area = ((CountryAdapter) adapter).getItem(position);
                if (area instanceof CountryArea) {

                    // The previous pending area is read before it is replaced, so exactly one
                    // CountryArea keeps the selected flag.
                    CountryArea lastPendingArea = controlViewModel.pendingArea.getValue();
                    if (lastPendingArea != null) {
                        lastPendingArea.setSelected(false);
                    }

                    CountryArea pendingArea = (CountryArea) area;
                    pendingArea.setSelected(true);

                    // All groups are refreshed, so the old selection in another group is redrawn.
                    concatAdapter.notifyDataSetChanged();

                    controlViewModel.selectArea( pendingArea);
                    controlViewModel.setPendingArea(pendingArea);
                }
            }
        };
        countryList.addOnItemTouchListener(itemClickListener);
    }

    public final void clearSearchAdapters() {
        for (RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter : concatAdapter.getAdapters()) {
            concatAdapter.removeAdapter(adapter);
        }
        concatAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds one adapter per list in areaGroups; called after loading and whenever the query
     * becomes blank.
     */
    public final void showAllCountries() {
        clearSearchAdapters();
        for (List<Area> group : areaGroups) {
            concatAdapter.addAdapter(new CountryAdapter(group));
        }
        emptyView.setVisibility(View.GONE);
        concatAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a negative value when o1's item type is smaller: types 0 and 1 give -1, so o1 orders
     * first.
     */
    public static int compareByItemType(Area o1, Area o2) {
        return o1.getItemType() - o2.getItemType();
    }
}
