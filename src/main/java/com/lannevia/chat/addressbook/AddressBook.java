/*
 * Hosts a ContactFragment in the group_manager_base container and passes the launching intent's
 * extras through as its arguments.
 */
package com.lannevia.chat.addressbook;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.contact.ContactFragment;

public class AddressBook extends Activity {

    private ContactFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);

        fragment = new ContactFragment();
        Bundle bundle = getIntent().getExtras();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace run even after the activity's state has been
        // saved.
        getFragmentManager().beginTransaction().replace(R.id.group_manager_base, fragment).commitAllowingStateLoss();

    }
}
