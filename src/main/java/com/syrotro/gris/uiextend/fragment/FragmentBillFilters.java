/*
 * Builds the filter panel for a bill list from three label groups: time, from, and a status group
 * chosen by the DONE or WAIT model passed to newInstance. Each group is filled with the
 * EnumBillFilters constants whose names start with a given prefix. Pressing done adds up the codes
 * of the selected labels into one filter code and posts it over EventBus in a FlagState with
 * operation flags; pressing reset only rebuilds the labels. Other code can trigger either button
 * by posting a FlagState that carries RESET_FILTER or CALL_ON_CLICK_FILTER.
 */
package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hzc.label.LabelView;
import com.syrotro.gris.HttpHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.enums.EnumBillFilters;
import com.syrotro.gris.enums.EnumBillFiltersModel;
import com.syrotro.gris.enums.EnumOperationType;
import com.syrotro.gris.event.FlagState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment of Bill Filters
 */
public class FragmentBillFilters extends Fragment implements View.OnClickListener {

	/**
	 * The model is stored by its enum name in the arguments, so onCreateView can rebuild it with
	 * valueOf after the fragment is recreated.
	 */
	public static FragmentBillFilters newInstance(EnumBillFiltersModel model) {
		Bundle arguments = new Bundle();
		FragmentBillFilters fragment = new FragmentBillFilters();
		arguments.putString("model", model.name());
		fragment.setArguments(arguments);
		return fragment;
	}

	private TextView resetView;
	private TextView doneView;
	private LabelView timeLabel;
	private LabelView fromLabel;
	private LabelView statusLabel;
	private EnumBillFiltersModel model;
	/**
	 * Sum of the selected filters' codes; reset and done both clear it first.
	 */
	private int filterCode;

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		model = EnumBillFiltersModel.valueOf(getArguments().getString("model"));
		// Paired with the unregister call in onDestroyView.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_bill_filters, container,
				false);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindFilters();
	}

	private void bindFilters() {
		List<EnumBillFilters> commonEnumBillFiltersList = filtersByPrefix("time");
		bindLabel(commonEnumBillFiltersList, timeLabel);
		commonEnumBillFiltersList = filtersByPrefix("from");
		bindLabel(commonEnumBillFiltersList, fromLabel);

		List<EnumBillFilters> enumBillFiltersList;

		// Any other model binds nothing to the status label.
		switch (model) {
		case DONE:
			enumBillFiltersList = filtersByPrefix("done");
			bindLabel(enumBillFiltersList, statusLabel);
			break;
		case WAIT:
			enumBillFiltersList = filtersByPrefix("wait");
			bindLabel(enumBillFiltersList, statusLabel);
			break;
		default:
			break;
		}
	}

	private void bindLabel(List<EnumBillFilters> enumBillFiltersList,
			LabelView labelView) {
		labelView.setEnableDelete(false);
		// Every call sets a new adapter, so reset replaces each label's items. Selection changes
		// and deletes run no extra code here.
		labelView.setAdapter(labelView.new LabelAdapter<EnumBillFilters>(
				enumBillFiltersList) {

			@Override
			public String getLabelText(EnumBillFilters item) {
				return getResources().getString(item.getDescId());
			}

			@Override
			public void onSelectChanged(EnumBillFilters data, boolean selected) {

			}

			@Override
			public void onDelete(EnumBillFilters data) {
			}

		});
	}

	/**
	 * Matching ignores case on the constant name, so a constant named TIME_... joins the time
	 * group. The result follows declaration order and is empty when nothing matches.
	 */
	private List<EnumBillFilters> filtersByPrefix(String prefix) {
		EnumBillFilters filters[] = EnumBillFilters.values();
		List<EnumBillFilters> commonEnumBillFiltersList = new ArrayList<EnumBillFilters>();
		for (int i = 0; i < filters.length; i++) {
			String name = filters[i].name();
			if (name.toLowerCase().startsWith(prefix)) {
				commonEnumBillFiltersList.add(filters[i]);
			}
		}
		return commonEnumBillFiltersList;
	}

	private void bindViews(View view) {
		resetView = (TextView) view.findViewById(R.id.tv_reset);
		doneView = (TextView) view.findViewById(R.id.tv_done);
		timeLabel = (LabelView) view.findViewById(R.id.label_time);
		fromLabel = (LabelView) view.findViewById(R.id.label_from);
		statusLabel = (LabelView) view.findViewById(R.id.label_bill_work_status);

		resetView.setOnClickListener(this);
		doneView.setOnClickListener(this);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset:
			filterCode = 0;
			bindFilters();
			break;
		case R.id.tv_done:
			filterCode = 0;
			FlagState event = new FlagState();
			EnumBillFilters state1 = (EnumBillFilters) statusLabel.getSelected();
			EnumBillFilters state2 = (EnumBillFilters) timeLabel.getSelected();
			EnumBillFilters state3 = (EnumBillFilters) fromLabel.getSelected();
			EnumBillFilters states[] = new EnumBillFilters[3];
			states[0] = state1;
			states[1] = state2;
			states[2] = state3;
			for (int i = 0; i < states.length; i++) {
				// A null selection counts as EMPTY. For example, with status and time chosen and
				// from left empty, the state is the two codes plus EMPTY's code.
				if (states[i] == null) {
					states[i] = EnumBillFilters.EMPTY;
				}
				filterCode += states[i].getCode();
			}
			event.addFlags(EnumOperationType.CLOSE.getCode());
			event.addFlags(model == EnumBillFiltersModel.DONE ? EnumOperationType.DONE
					.getCode() : EnumOperationType.TODO.getCode());
			event.addFlags(EnumOperationType.REFRES.getCode());
			event.addFlags(EnumOperationType.MAIN_FUNCTION_ACTIVITY.getCode());
			event.setState(filterCode);
			EventBus.getDefault().post(event);
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(com.syrotro.gris.event.FlagState flagstate) {
		if (HttpHelper.hasFlag(flagstate.getFlags(), EnumOperationType.RESET_FILTER.getCode())) {
            // callOnClick runs the same onClick path as a tap: RESET_FILTER clears the code and
            // rebuilds the labels, and CALL_ON_CLICK_FILTER posts the current selection.
            resetView.callOnClick();
        }
        if (HttpHelper.hasFlag(flagstate.getFlags(), EnumOperationType.CALL_ON_CLICK_FILTER.getCode())) {
            doneView.callOnClick();
        }	
	}
}
