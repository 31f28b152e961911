/*
 * Shows one page of the order pager: newInstance stores the page index in the arguments bundle,
 * onCreate reads it back into page, and onCreateView inflates the include layout for page 0 or the
 * items layout for page 1.
 */
package com.cyvevel.makrovendas.activity.pedido;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevel.makrovendas.R;

public class PedidoPageFragment extends Fragment {

	private int page;

	public static  PedidoPageFragment newInstance(int page){
		PedidoPageFragment fragment = new PedidoPageFragment();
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
		
		// Any page other than 0 or 1 leaves grp null, so the fragment returns no view.
		ViewGroup grp=null;

		if(page==0){
			grp = (ViewGroup)inflater
				.inflate(R.layout.fragment_pedido_incluir, container, false);
		} else if (page==1){
			grp = (ViewGroup)inflater
					.inflate(R.layout.fragment_pedido_itens, container, false);
		}
		return grp;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

}
