/*
 * Builds one of two static information screens, choosing it from a menu item id passed in the
 * fragment arguments under a key read from string resources. The privacy policy layout gets its
 * text filled in from a string array; the about layout is shown both for its own id and as the
 * fallback. Missing arguments or an id matching neither case therefore give the about screen. In
 * every case the root view's background is set to the transparent colour resource before it is
 * returned.
 */
package com.evrobex.likeedownloadergreen.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrobex.likeedownloadergreen.R;

public class BigFragment extends Fragment {
    private static final String TAG = BigFragment.class.getCanonicalName();

    public static final int about_id = 0;
    public static final int pp_id = 1;

    public BigFragment(){    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Stays 0 when no arguments were set; generated resource ids are nonzero, so 0 falls
        // through to the default branch.
        int menuId = 0;
        if(getArguments() != null){
            Bundle args = getArguments();
            menuId = args.getInt(getString(R.string.key_extra_menu_item_id),0);
        }

        switch(menuId){
            case R.id.action_about:
                rootView = inflater.inflate(
                        R.layout.frag_about, container, false);
                break;
            case R.id.action_pp:{
                rootView = inflater.inflate(
                        R.layout.frag_pp, container, false);
                // Only the first body text is filled for this variant; every other text view keeps
                // whatever the layout defines.
                fillPrivacyPolicyPro(rootView);
                break;
            }
            default:{
                rootView = inflater.inflate(
                        R.layout.frag_about, container, false);
                break;
            }
        }

        // Clearing the background lets whatever sits behind the container show through, whichever
        // layout was inflated.
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));

        return rootView;
    }

    /**
     * Fills section 1's body and the titles and bodies of sections 2 to 10, with view k taking
     * index k-1 of its array. Section 1's title is left as the layout has it. Both arrays need at
     * least 10 entries, or an ArrayIndexOutOfBoundsException is thrown. Every id must exist in the
     * given root, since a missing view makes setText throw a NullPointerException. The title array
     * is fetched again for each title.
     */
    public void fillPrivacyPolicyFree(View root){
        String[] bodies = getResources().getStringArray(R.array.pp_section_body_free);

        //standard sections

        TextView t1 = root.findViewById(R.id.text_body_1);
        t1.setText(bodies[0]);

        TextView t2 = root.findViewById(R.id.text_title_2);
        t2.setText(getResources().getStringArray(R.array.pp_section_title)[1]);

        TextView b2 = root.findViewById(R.id.text_body_2);
        b2.setText(bodies[1]);

        TextView t3 = root.findViewById(R.id.text_title_3);
        t3.setText(getResources().getStringArray(R.array.pp_section_title)[2]);

        TextView b3 = root.findViewById(R.id.text_body_3);
        b3.setText(bodies[2]);

        TextView t4 = root.findViewById(R.id.text_title_4);
        t4.setText(getResources().getStringArray(R.array.pp_section_title)[3]);

        TextView b4 = root.findViewById(R.id.text_body_4);
        b4.setText(bodies[3]);

        TextView t5 = root.findViewById(R.id.text_title_5);
        t5.setText(getResources().getStringArray(R.array.pp_section_title)[4]);

        TextView b5 = root.findViewById(R.id.text_body_5);
        b5.setText(bodies[4]);

        TextView t6 = root.findViewById(R.id.text_title_6);
        t6.setText(getResources().getStringArray(R.array.pp_section_title)[5]);

        TextView b6 = root.findViewById(R.id.text_body_6);
        b6.setText(bodies[5]);

        TextView t7 = root.findViewById(R.id.text_title_7);
        t7.setText(getResources().getStringArray(R.array.pp_section_title)[6]);

        TextView b7 = root.findViewById(R.id.text_body_7);
        b7.setText(bodies[6]);

        TextView t8 = root.findViewById(R.id.text_title_8);
        t8.setText(getResources().getStringArray(R.array.pp_section_title)[7]);

        TextView b8 = root.findViewById(R.id.text_body_8);
        b8.setText(bodies[7]);

        TextView t9 = root.findViewById(R.id.text_title_9);
        t9.setText(getResources().getStringArray(R.array.pp_section_title)[8]);

        TextView b9 = root.findViewById(R.id.text_body_9);
        b9.setText(bodies[8]);

        TextView t10 = root.findViewById(R.id.text_title_10);
        t10.setText(getResources().getStringArray(R.array.pp_section_title)[9]);

        TextView b10 = root.findViewById(R.id.text_body_10);
        b10.setText(bodies[9]);

    }

    /**
     * Requires the pro body array to have at least one entry and the root to contain text_body_1.
     */
    public void fillPrivacyPolicyPro(View root){
        String[] bodies = getResources().getStringArray(R.array.pp_section_body_pro);

        TextView t1 = root.findViewById(R.id.text_body_1);
        t1.setText(bodies[0]);

    }

}
