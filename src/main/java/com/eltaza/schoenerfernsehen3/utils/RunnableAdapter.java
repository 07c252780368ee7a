/*
 * Wraps a Kotlin no-argument function so it can be passed where a Runnable is expected. run()
 * calls it and discards its result, so a null function fails only when run() is called.
 */
package com.eltaza.schoenerfernsehen3.utils;

import kotlin.jvm.functions.Function0;

// Adapts a Kotlin function to Runnable
public final class RunnableAdapter implements Runnable {
   public final Function0 function;

   public RunnableAdapter(Function0 function) {
      this.function = function;
   }

   @Override
   public final void run() {
      this.function.invoke();
   }
}
