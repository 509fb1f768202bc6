/*
 * Mutable response event. The constructor fixes the numeric response and its type string, while
 * data, length, type, message and error text are filled in later through setters. The three
 * is...Response checks compare the type string against fixed words.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventBCResponse implements Serializable {

   private static final long serialVersionUID = 7483665714474238068L;
   private String mData;
   private int mLength;
   private String mResponseType;
   private int mResponse;
   private int mType;
   private String mMessage;
   private String mErrorMessage = null;

   /**
    * sResponseType must not be null, since each is...Response check calls equals on it.
    */
   public UIEventBCResponse(final int iResponse , final String sResponseType) {
      this.mResponseType = sResponseType;
      this.mResponse = iResponse;
   }

   public final String getData() {
      return this.mData;
   }

   public final String getErrorMessage() {
      return this.mErrorMessage;
   }

   public final int getLength() {
      return this.mLength;
   }

   public final int getResponse() {
      return this.mResponse;
   }

   public final String getResponseType() {
      return this.mResponseType;
   }

   public final int getType() {
      return this.mType;
   }

   /**
    * An empty error string counts as no error, the same as null.
    */
   public final boolean hasErrorMessage() {
      return this.mErrorMessage != null && this.mErrorMessage.length() > 0;
   }

   /**
    * Matching is exact and case-sensitive, so "Calibrate" would not satisfy this check; the same
    * holds for the printer and scanner checks.
    */
   public final boolean isCalibrateResponse() {
      return this.mResponseType.equals("calibrate");
   }

   public final boolean isPrinterResponse() {
      return this.mResponseType.equals("printer");
   }

   public final boolean isScannerResponse() {
      return this.mResponseType.equals("scanner");
   }

   public final void setData(final String sData) {
      this.mData = sData;
   }

   public final void setErrorMessage(final String sErrorMessage) {
      this.mErrorMessage = sErrorMessage;
   }

   public final void setLength(final int iLength) {
      this.mLength = iLength;
   }

   public final void setMessage(final String sMessage) {
      this.mMessage = sMessage;
   }

   public final void setType(final int iType) {
      this.mType = iType;
   }
}
