/*
 * Builds a SherlockFragment that carries a single long under the key "id" in its argument bundle.
 */
package com.jalnovan.ui.account;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * This is a fragment version of the accountedit .
 */
public class AccountEditFragment extends SherlockFragment {

	/**
	 * The id goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static AccountEditFragment newInstance(long id) {
        AccountEditFragment f = new AccountEditFragment();
        
        Bundle args = new Bundle();
        args.putLong("id", id);
        f.setArguments(args);
        
        return f;
    }
	
}
