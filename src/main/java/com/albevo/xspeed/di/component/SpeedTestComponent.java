/*
 * Declares the speed-test injector over SpeedTestModule; its scope lets the fragment and main
 * activity injected from one component receive the same presenter.
 */
package com.albevo.xspeed.di.component;

import com.albevo.xspeed.di.module.SpeedTestModule;
import com.albevo.xspeed.di.scope.FragmentScope;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.speedtest.SpeedTestFragment;

import dagger.Component;

@FragmentScope
@Component(modules = SpeedTestModule.class)
public interface SpeedTestComponent {
    void injectFragment(SpeedTestFragment speedTestFragment);
    void injectActivity(MainActivity mainActivity);
}
