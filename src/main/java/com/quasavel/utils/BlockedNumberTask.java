/*
 * Checks on an AsyncTask background thread whether a number is blocked, using BlockRepository,
 * then reports the answer with the same number to a ResultCallback. The AsyncTask posts
 * onPostExecute to the main thread, so the listener can update the UI. A constructor flag chooses
 * which of the two repository lookups runs.
 */
package com.quasavel.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.listener.ResultCallback;
import app.model2.BlockContact;
import app.repository.BlockRepository;

import java.util.List;

public final class BlockedNumberTask extends AsyncTask<Void, Void, List<BlockContact>> {
   private ResultCallback listener;
   private String number;
   private BlockRepository store;
   /**
    * True runs findByPhoneNumber, false runs getBlockedByNumber; fixed at construction.
    */
   private boolean useSecondaryQuery;

   public BlockedNumberTask(Context context, ResultCallback blockNumberListener, String number, boolean useSecondaryQuery) {
      super();
      this.listener = blockNumberListener;
      this.number = number;
      this.useSecondaryQuery = useSecondaryQuery;
      // The repository is created on the constructing thread and only queried later in
      // doInBackground.
      this.store = new BlockRepository(context);
   }

   /** The callers leave the last argument to its default: the lookup that also matches long numbers by their last ten digits. */
   public BlockedNumberTask(Context context, ResultCallback blockNumberListener, String number) {
      this(context, blockNumberListener, number, true);
   }

   @Override
   protected List<BlockContact> doInBackground(Void... params) {
      List<BlockContact> result;
      if (this.useSecondaryQuery) {
         result = this.store.findByPhoneNumber(this.number);
      } else {
         result = this.store.getBlockedByNumber(this.number);
      }

      return result;
   }

   @Override
   protected void onPostExecute(List<BlockContact> list) {
      super.onPostExecute(list);
      // Any matching BlockContact, even one, counts as blocked; an empty list reports false.
      if (!list.isEmpty()) {
         this.listener.onResult(true, this.number);
      } else {
         this.listener.onResult(false, this.number);
      }
   }
}
