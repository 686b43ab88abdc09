package com.ixsadex.villes.ui.screens.forecast

import com.ixsadex.villes.data.API
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RefreshPurchasesApiProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> API {
    /**
     * Same lookup as CheckOnResumeApiProvider: the component's scope if it is scoped, else the
     * root scope.
     */
    override fun invoke(): API =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(API::class, qualifier, parameters)
}
