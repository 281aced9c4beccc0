/*
 * Forwards the host activity's lifecycle to the shared FenvaRoImpl instance as integer codes
 * (start 0, stop 1, pause 2, resume 3, view destroyed 4), and on every resume also asks the SDK to
 * show a unit. A Dispatcher is made for the attached activity and created in onCreate, which
 * relies on the framework calling onAttach before onCreate.
 */
package ru.fenvaro.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import ru.fenvaro.internal.FenvaRoImpl;
import ru.fenvaro.internal.Dispatcher;

public class FenvaRoFragment extends Fragment {
		
	private Dispatcher dispatcher;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new Dispatcher is made on each attach, so a re-attached fragment gets one bound to the
		// new activity.
		dispatcher = new Dispatcher(activity);
	}
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dispatcher.create();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((FenvaRoImpl)FenvaRo.getInstance()).onWindowStateChanged(4);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((FenvaRoImpl)FenvaRo.getInstance()).onWindowStateChanged(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		((FenvaRoImpl)FenvaRo.getInstance()).onWindowStateChanged(3);
		((FenvaRoImpl)FenvaRo.getInstance()).showUnit();
	}

	@Override
	public void onStart() {
		super.onStart();
		((FenvaRoImpl)FenvaRo.getInstance()).onWindowStateChanged(0);
	}

	@Override
	public void onStop() {
		super.onStop();
		((FenvaRoImpl)FenvaRo.getInstance()).onWindowStateChanged(1);
	}
}
