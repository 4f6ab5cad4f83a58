package com.obterex.sdk.fpx.core.wrapper;

/**
 * Base of the module wrappers that BaseWrapperManager.invoke loads by name. A wrapper has a public
 * static getInstance() and public methods taking one Map of parameters.
 */
public abstract class BaseCoreWrapper {
}
