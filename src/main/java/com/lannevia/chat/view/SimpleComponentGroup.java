/*
 * Guide overlay component built from layer_frends_group. A tap on the layer or on its i_know_but
 * button calls the owner's callback. The placement values are constants, with the same fit
 * position of 48 as SimpleComponent.
 */
package com.lannevia.chat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.lannevia.chat.R;

public class SimpleComponentGroup implements Component {
    private SimpleComponentCallBack callBack;

    public SimpleComponentGroup(SimpleComponentCallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are dropped and the bare view is
        // returned to the caller.
        LinearLayout ll= (LinearLayout) inflater.inflate(R.layout.layer_frends_group,null);
        Button iknowBut=ll.findViewById(R.id.i_know_but);
        // Both listeners run the same callback, so dismissing by the button or by the background
        // behaves alike. A null callBack throws NullPointerException on tap.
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
     * Declared inside this class, so only implementations of this exact type are accepted by the
     * constructor.
     */
    public interface SimpleComponentCallBack{
        public void GuidCallBack();
    }

}
