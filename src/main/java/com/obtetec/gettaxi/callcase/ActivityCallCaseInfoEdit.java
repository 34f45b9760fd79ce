/*
 * Types in a sender or receiver of a courier order by hand: company, contact, address, office
 * phone and extension, mobile phone. The "callCaseAddress" extra (may be absent) fills the form;
 * confirming returns the new address under the same key. Contact, address and one phone number
 * are needed.
 */
package com.obtetec.gettaxi.callcase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.callcase.data.CallCaseAddress;
import com.obtetec.gettaxi.databinding.ActivityCallCaseInfoEditBinding;
import com.obtetec.util.JDialog;

/**
 * Opened for a result: only a valid confirm sets RESULT_OK with a "callCaseAddress" extra, while
 * back finishes with the activity's default result, RESULT_CANCELED, and no data.
 */
public class ActivityCallCaseInfoEdit extends BaseActivity {

    public ActivityCallCaseInfoEditBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCallCaseInfoEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The extra is read as Serializable and cast, so a caller must put a CallCaseAddress under
        // this key; when it is absent the value is null and the form starts blank.
        CallCaseAddress address = (CallCaseAddress) getIntent().getSerializableExtra("callCaseAddress");
        if (address != null) {
            binding.editCompany.setText(address.getCompany());
            binding.editContact.setText(address.getContact());
            binding.editAddress.setText(address.getAddress());
            binding.editTel.setText(address.getTel());
            binding.editExtension.setText(address.getExtension());
            binding.editPhone.setText(address.getPhoneNum());
        }

        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnConfirm.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String company = binding.editCompany.getText().toString().trim();
        String contact = binding.editContact.getText().toString().trim();
        String address = binding.editAddress.getText().toString().trim();
        String tel = binding.editTel.getText().toString().trim();
        String extension = binding.editExtension.getText().toString().trim();
        String phone = binding.editPhone.getText().toString().trim();
        // Every field is trimmed first, so text of only spaces counts as empty; company and
        // extension are optional and either phone will do, e.g. an empty office phone with a
        // filled mobile passes, while both empty fails.
        if (contact.isEmpty() || address.isEmpty() || (tel.isEmpty() && phone.isEmpty())) {
            // On failure a note is shown and the screen stays open with what was typed, so nothing
            // is returned.
            JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.call_case_info_edit_empty), -1,
                    app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
            return;
        }
        Intent data = new Intent();
        // The id is always empty here, and the address adapter marks only rows whose non-empty id
        // matches, so a hand-typed address never marks a history row as chosen.
        data.putExtra("callCaseAddress", new CallCaseAddress("", company, contact, address, tel, extension, phone));
        setResult(RESULT_OK, data);
        finish();
    }
}
