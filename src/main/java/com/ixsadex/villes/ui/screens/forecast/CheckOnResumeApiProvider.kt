package com.ixsadex.villes.ui.screens.forecast

import com.ixsadex.villes.data.API
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CheckOnResumeApiProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> API {
    /**
     * Resolves from the component's own scope when it has one, otherwise from the Koin root scope.
     */
    override fun invoke(): API =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(API::class, qualifier, parameters)
}
