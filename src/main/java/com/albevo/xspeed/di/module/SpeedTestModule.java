/*
 * Supplies the speed-test view given at construction and a SpeedTestPresenter wrapping it; both
 * bindings are scoped, so one component hands the same presenter to every injection target.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.di.scope.FragmentScope;
import com.albevo.xspeed.speedtest.SpeedTestContract;
import com.albevo.xspeed.speedtest.SpeedTestPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class SpeedTestModule {
    private SpeedTestContract.View speedTestView;

    public SpeedTestModule(SpeedTestContract.View view){
        speedTestView = view;
    }

    @FragmentScope
    @Provides
    SpeedTestContract.View provideSpeedTestView(){
        return speedTestView;
    }

    @FragmentScope
    @Provides
    SpeedTestContract.Presenter provideSpeedTestPresenter(SpeedTestContract.View view){
        return new SpeedTestPresenter(view);
    }
}
