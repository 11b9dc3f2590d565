/*
 * Supplies the result screen's view, passed in by the caller, and a ResultPresenter built around
 * that view; both bindings are scoped, so each component keeps a single instance of each.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.di.scope.FragmentScope;
import com.albevo.xspeed.result.ResultContract;
import com.albevo.xspeed.result.ResultPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class ResultModule {
    private ResultContract.View resultView;

    public ResultModule(ResultContract.View resultView){
        this.resultView = resultView;
    }

    @FragmentScope
    @Provides
    ResultContract.View provideResultView(){
        return resultView;
    }

    @FragmentScope
    @Provides
    ResultContract.Presenter provideResultPresenter(ResultContract.View resultView){
        return new ResultPresenter(resultView);
    }
}
