package com.ixsadex.villes.ui.screens.forecast

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Context {
    /**
     * Context comes from the component's scope when it is scoped, otherwise from the root scope.
     */
    override fun invoke(): Context =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(Context::class, qualifier, parameters)
}
