// Stand-in for the support library's Fragment (obfuscated member names), built on android.app.Fragment.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    // Platform callbacks hand on to the obfuscated ones; the obfuscated defaults never call back.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    @Override
    public void onPause() {
        super.onPause();
        w();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        g();
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onResume */
    public void v() {
    }

    /** onPause */
    public void w() {
    }

    /** onDestroyView */
    public void g() {
    }

    /** setRetainInstance */
    public void e(boolean retain) {
        setRetainInstance(retain);
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public Bundle i() {
        return getArguments();
    }

    /** getContext */
    public Context k() {
        return getContext();
    }

    /** getActivity */
    public FragmentActivity m() {
        return (FragmentActivity) getActivity();
    }

    /** getResources */
    public Resources n() {
        return getResources();
    }

    /** isResumed: guards UI updates posted while the view may be gone */
    public boolean r() {
        return isResumed();
    }

    /** isAdded */
    public boolean s() {
        return isAdded();
    }

    /** getView */
    public View u() {
        return getView();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getString with format arguments */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}
