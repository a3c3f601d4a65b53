// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.CancelableObservable.
package com.cobblemon.mod.common.api.reactive;

/** The channel type Cobblemon uses for events that may be cancelled; nothing here cancels. */
public class CancelableObservable<T> extends SimpleObservable<T> {
}
