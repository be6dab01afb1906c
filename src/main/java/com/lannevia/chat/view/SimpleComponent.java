/*
 * Supplies the layer_frends layout as a guide overlay component and calls the owner back when the
 * layer or its i_know_but button is tapped. The placement methods return fixed values, with a fit
 * position of 48.
 */
package com.lannevia.chat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.lannevia.chat.R;

public class SimpleComponent implements Component{
	/**
	 * Must be non-null before any tap, since both click handlers call it directly.
	 */
	private SimpleComponentCallBack callBack;


	public SimpleComponent(SimpleComponentCallBack callBack){
		this.callBack = callBack;


	}
	public View getView(LayoutInflater inflater) {
		LinearLayout ll= (LinearLayout) inflater.inflate(R.layout.layer_frends,null);
		Button iknowBut=ll.findViewById(R.id.i_know_but);
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callBack.GuidCallBack();
			}
		});
		iknowBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callBack.GuidCallBack();
			}
		});
		return ll;
	}

	public int getFitPosition() {
		return 48;
	}

	@Override
	public int getXOffset() {
		return 0;
	}

	@Override
	public int getYOffset() {
		return 10;
	}

	public int getAnchor() {
		return 4;
	}


	/**
	 * Each component class declares its own callback interface, so an owner must implement this
	 * exact type to be passed to this class.
	 */
	public interface SimpleComponentCallBack{
		public void GuidCallBack();
	}

}
