/*
 * Fragment that inflates one of three client layouts chosen by the page index given to
 * newInstance: 0 for fragment_cliente_infocad, 1 for fragment_cliente_pedidos and 2 for
 * fragment_cliente_debitos. The index is stored in the arguments Bundle, and onCreate reads it
 * before onCreateView picks the layout. Any other index yields a null view.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevel.makrovendas.R;

public class ClientePageFragment extends Fragment {

	private int page;

	/**
	 * Create this fragment through this factory: onCreate reads "page" from getArguments, which is
	 * null when no arguments were set.
	 */
	public static ClientePageFragment newInstance(int page) {
		ClientePageFragment fragment = new ClientePageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getArguments().getInt("page");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = null;

		if (page == 0) {
			view = (ViewGroup) inflater.inflate(R.layout.fragment_cliente_infocad, container, false);
		} else if (page == 1) {
			view = (ViewGroup) inflater.inflate(R.layout.fragment_cliente_pedidos, container, false);
		} else if (page == 2) {
			view = (ViewGroup) inflater.inflate(R.layout.fragment_cliente_debitos, container, false);
		}

		return view;
	}
}
