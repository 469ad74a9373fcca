package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class InlinedAddServiceSuccess(private val parent: InlinedAddServiceResultHandler) : (Order) -> kotlin.Unit {
    override fun invoke(it: Order) {
        parent.parent.parent.resultCallback.value = if (parent.parent.parent.viewModel.ticket != null) 2 else 1
        parent.parent.parent.viewModel.refresh(it)
    }
}
