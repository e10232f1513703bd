/*
 * Lists the patients passed in the "patientList" argument and acts on taps according to the host
 * intent's service_type. With no service_type, a tap opens the edit form in the host activity.
 * With any service_type, row arrows are hidden and a tap returns the chosen patient as the
 * activity result, then finishes. When service_type is "V", rows whose real_name is "N" are
 * disabled and tapping them does nothing. The host must be CommonPatientListActivity, since its
 * header fields and methods are reached through casts.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.constant.Nums;

import java.util.ArrayList;
import java.util.List;

public class CommonPatientListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private List<PatientBean> mPatients;
    private ListView mListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getActivity(), "my_yz_common_patient");
        // The arguments must be set and must contain "patientList", or the list calls below fail.
        mPatients = getArguments().getParcelableArrayList("patientList");
        View patient_list = inflater.inflate(R.layout.fragment_patient_list, container, false);
        mListView = (ListView) patient_list.findViewById(R.id.lv_main);
        String type = null;
        if (getActivity().getIntent() != null) {
            type = getActivity().getIntent().getStringExtra("service_type");
            // removeN runs before addArrowHide. Each changes flags on the same bean objects and
            // copies them in order into a new list, so positions stay aligned with the adapter
            // rows.
            if ("V".equals(type)) {
                mPatients = removeN(mPatients);
            }
            if (!TextUtils.isEmpty(type)) {
                mPatients = addArrowHide(mPatients);
            }
        }
        PatientListAdapter adapter = new PatientListAdapter(mPatients, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return patient_list;
    }

    /**
     * Sets arrow_show to false on every bean in place and returns a new list holding the same
     * beans in the same order.
     */
    private List<PatientBean> addArrowHide(List<PatientBean> mPatients) {
        List<PatientBean> mPatients_return = new ArrayList<PatientBean>();
        for (int i = 0; i < mPatients.size(); i++) {
            PatientBean bean = mPatients.get(i);
            bean.arrow_show = false;
            mPatients_return.add(bean);
        }
        return mPatients_return;
    }

    /**
     * Only the enable flag changes, for beans whose real_name equals "N". No bean is dropped, so a
     * list of three stays three rows.
     */
    private List<PatientBean> removeN(List<PatientBean> mPatients) {
        List<PatientBean> mPatients_return = new ArrayList<PatientBean>();
        for (int i = 0; i < mPatients.size(); i++) {
            PatientBean bean = mPatients.get(i);
            if ("N".equals(bean.real_name)) {
                bean.enable = false;
            }
            mPatients_return.add(bean);
        }
        return mPatients_return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // service_type is read from the intent again on every tap rather than cached from
        // onCreateView.
        String type = getActivity().getIntent().getStringExtra("service_type");
        if (TextUtils.isEmpty(type)) {
            doEditLogic(position); // 去编辑页面
        } else {
            // 返回结果
            if (mPatients != null) {
                // position indexes mPatients, which is the same list given to the adapter, so the
                // tapped row and the bean match.
                PatientBean bean = mPatients.get(position);
                if ("V".equals(type)) {
                    if (!"N".equals(bean.real_name)) {
                        Intent intent = new Intent();
                        intent.putExtra("patientbean", bean);
                        getActivity().setResult(Nums.ACTIVITY_RESULT_CODE, intent);
                        getActivity().finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("patientbean", bean);
                    getActivity().setResult(Nums.ACTIVITY_RESULT_CODE, intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Opens the form for the tapped patient, passed as "patientBean", and hides the header add
     * controls until onResume calls showButton again.
     */
    protected void doEditLogic(int position) {
        PatientBean bean = mPatients.get(position);
        AddPatientFragment addPatientFragment = new AddPatientFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("patientBean", bean);
        addPatientFragment.setArguments(bundle);
        ((CommonPatientListActivity)getActivity()).replaceFragment(addPatientFragment, "addPatientFragment", true);
        ((CommonPatientListActivity)getActivity()).setHeaderTitle("就诊人信息");
        ((CommonPatientListActivity)getActivity()).rightButton.setVisibility(View.GONE);
        ((CommonPatientListActivity)getActivity()).header_nums.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(getActivity(), "common_patient_yz_back");
    }

    /**
     * Runs when the fragment resumes after a form is popped, restoring the list header through the
     * host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CommonPatientListActivity)getActivity()).showButton();
    }
	/*
	 * 直接进入就诊人编辑页面
	 */
    public void doEditLogicWithIntent(Integer position) {
        // Same as doEditLogic but also sets "directToFirstPage". Unboxing means a null position
        // throws before any fragment is built.
        PatientBean bean = mPatients.get(position);
        AddPatientFragment addPatientFragment = new AddPatientFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("patientBean", bean);
        bundle.putBoolean("directToFirstPage", true);
        addPatientFragment.setArguments(bundle);
        ((CommonPatientListActivity)getActivity()).replaceFragment(addPatientFragment, "addPatientFragment", true);
        ((CommonPatientListActivity)getActivity()).setHeaderTitle("就诊人信息");
        ((CommonPatientListActivity)getActivity()).rightButton.setVisibility(View.GONE);
        ((CommonPatientListActivity)getActivity()).header_nums.setVisibility(View.GONE);
    }
}
