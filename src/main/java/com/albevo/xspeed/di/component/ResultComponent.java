/*
 * Declares the result-screen injector over one ResultModule, scoped so the view and presenter are
 * created once per component instance.
 */
package com.albevo.xspeed.di.component;

import com.albevo.xspeed.di.module.ResultModule;
import com.albevo.xspeed.di.scope.FragmentScope;
import com.albevo.xspeed.result.ResultFragment;

import dagger.Component;

@FragmentScope
@Component(modules = ResultModule.class)
public interface ResultComponent {
    void inject(ResultFragment resultFragment);
}
