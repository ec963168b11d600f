package com.lanlaro.app.data.repository;

import coil.util._Lifecycles;

import com.google.gson.Gson;
import com.lanlaro.app.data.model.ApiErrorBody;
import com.lanlaro.app.data.model.User;
import com.lanlaro.app.data.model.UserData;
import com.pandatalk.app.debug.R;

import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlin.Pair;
import kotlin.UByte$Companion;
import kotlin.text.StringsKt__StringsKt;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class AuthRepositoryKt {
   /**
    * Maps the API user payload onto the app model; the null slots and the fixed 1152 are passed as
    * shown, not read from the payload.
    */
   public static final User _access$toUser(UserData data) {
      return new User(data.getId(), data.getUsername(), data.getDisplayName(), data.getBio(), data.getAvatarUrl(),
            data.getEmail(), data.getCreatedAt(), null, data.isOnline(), data.getTwoFactorEnabled(), null, 1152,
            null);
   }

   /**
    * Only a null exception message falls back to the caller's text, so an empty message is kept as
    * is.
    */
   public static final ApiResult$Error apiErrorResult(String fallback, Exception error) {
      try {
         // Rethrown unchanged so coroutine cancellation keeps propagating instead of being
         // reported as an error.
         if (error instanceof CancellationException) {
            throw error;
         } else {
            String message = error.getMessage();
            ApiResult$Error result;
            if (message != null) {
               result = new ApiResult$Error(message, 0, 6);
            } else {
               result = new ApiResult$Error(fallback, 0, 6);
            }

            return result;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns (code, message) from the JSON error body, with blank values turned into null and the
    * message passed through sanitizeErrorMessage. A missing, blank or unparseable body, or any
    * read failure, yields (null, null).
    */
   public static final Pair<String, String> parseErrorEnvelope(Response<?> response) {
      Pair result;
      try {
         ResponseBody body = response.errorBody();
         String bodyText;
         if (body != null) {
            // An OkHttp response body can be read only once, so the same response cannot also go
            // through parseErrorMessage.
            bodyText = body.string();
         } else {
            bodyText = null;
         }

         if (bodyText != null && !StringsKt__StringsKt.isBlank(bodyText)) {
            Gson gson = new Gson();
            ErrorEnvelope envelope = (ErrorEnvelope)gson.fromJson(bodyText, ErrorEnvelope.class);
            String code;
            if (envelope != null) {
               ApiErrorBody errorBody = envelope.getError();
               if (errorBody != null) {
                  code = errorBody.getCode();
               } else {
                  code = null;
               }
            } else {
               code = null;
            }

            if (code != null && StringsKt__StringsKt.isBlank(code)) {
               code = null;
            }

            String rawMessage;
            if (envelope != null) {
               ApiErrorBody messageBody = envelope.getError();
               if (messageBody != null) {
                  rawMessage = messageBody.getMessage();
               } else {
                  rawMessage = null;
               }
            } else {
               rawMessage = null;
            }

            String message;
            if (rawMessage != null && StringsKt__StringsKt.isBlank(rawMessage)) {
               message = null;
            } else {
               message = rawMessage;
            }

            if (message != null) {
               message = sanitizeErrorMessage(message);
            } else {
               message = null;
            }

            return new Pair(code, message);
         }

         return new Pair(null, null);
      } catch (Exception e) {
         result = new Pair(null, null);
      }

      return result;
   }

   /**
    * A 401 counts as an expired session only after the body has been checked for a credential or
    * 2FA code and for a non-blank message.
    */
   public static final String parseErrorMessage(Response<?> response, String fallback) {
      try {
         ResponseBody body = response.errorBody();
         String bodyText;
         if (body != null) {
            bodyText = body.string();
         } else {
            bodyText = null;
         }

         if (bodyText != null && !StringsKt__StringsKt.isBlank(bodyText)) {
            Gson gson = new Gson();
            ErrorEnvelope envelope = (ErrorEnvelope)gson.fromJson(bodyText, ErrorEnvelope.class);
            String code;
            if (envelope != null) {
               ApiErrorBody errorBody = envelope.getError();
               if (errorBody != null) {
                  code = errorBody.getCode();
               } else {
                  code = null;
               }
            } else {
               code = null;
            }

            String message;
            if (envelope != null) {
               ApiErrorBody messageBody = envelope.getError();
               if (messageBody != null) {
                  message = messageBody.getMessage();
               } else {
                  message = null;
               }
            } else {
               message = null;
            }

            // A 401 caused by wrong credentials or a wrong 2FA code is not an expired session
            if (response.code() == 401 && (
               _Lifecycles.areEqual(code, "AUTH_INVALID_CREDENTIALS")
                  || _Lifecycles.areEqual(code, "2FA_INVALID_CODE")
            )) {
               if (message != null && !StringsKt__StringsKt.isBlank(message)) {
                  return sanitizeErrorMessage(message);
               }

               // Credential errors with no message get the fallback, never the session-expired
               // text.
               return fallback;
            }

            if (message != null && !StringsKt__StringsKt.isBlank(message)) {
               return sanitizeErrorMessage(message);
            }
         }
      } catch (Exception e) {
         // unreadable error body: fall back to the defaults below
      }

      // Reached when the body is missing, blank, unparseable or has no non-blank message.
      if (response.code() == 401) {
         return UByte$Companion.getString(R.string.error_session_expired);
      } else {
         return fallback;
      }
   }

   /**
    * Token-related messages become the session-expired text; anything else keeps its original
    * casing. "Access token expired" and "Invalid token" map to session expired, and "Token
    * missing" is kept.
    */
   public static final String sanitizeErrorMessage(String message) {
      String result;
      _Lifecycles.checkNotNullParameter("message", message);
      // Locale.ROOT keeps the matching independent of the device language.
      String lower = message.toLowerCase(Locale.ROOT);
      _Lifecycles.checkNotNullExpressionValue("toLowerCase(...)", lower);
      // True unless the text names an access token together with "expired" or "refresh".
      if (!StringsKt__StringsKt.contains(lower, "access token", false) || !StringsKt__StringsKt.contains(lower, "expired", false) && !StringsKt__StringsKt.contains(lower, "refresh", false)) {
         if (StringsKt__StringsKt.contains(lower, "token", false) && StringsKt__StringsKt.contains(lower, "invalid", false)) {
            result = UByte$Companion.getString(R.string.error_session_expired);
         } else {
            result = message;
         }

         return result;
      }

      return UByte$Companion.getString(R.string.error_session_expired);
   }

   // Rethrows any throwable without wrapping it or declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
