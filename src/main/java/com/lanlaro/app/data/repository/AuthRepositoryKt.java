/*
 * Static helpers that turn auth API results into app-facing values. toUser maps a user payload
 * onto the app model, and apiErrorResult turns a caught exception into an ApiResult.Error.
 * parseErrorEnvelope and parseErrorMessage both read the response's error body as a JSON envelope
 * with Gson, and both hand server messages to sanitizeErrorMessage. sanitizeErrorMessage replaces
 * token-related wording with the localized session-expired text. OkHttp lets a ResponseBody be
 * read only once, so a given response should go through only one of the two parse methods.
 */
package com.lanlaro.app.data.repository;

import com.google.gson.Gson;
import com.lanlaro.app.MarsApplication;
import com.lanlaro.app.data.model.ApiErrorBody;
import com.lanlaro.app.data.model.User;
import com.lanlaro.app.data.model.UserData;
import com.pandatalk.app.debug.R;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class AuthRepositoryKt {
   /**
    * Maps the API user payload onto the app model; lastSeen and subscriptionTier are not in the
    * payload and stay null.
    */
   public static final User toUser(UserData data) {
      return new User(data.getId(), data.getUsername(), data.getDisplayName(), data.getBio(), data.getAvatarUrl(),
            data.getEmail(), data.getCreatedAt(), null, data.isOnline(), data.getTwoFactorEnabled(),
            null);
   }

   /**
    * Code is always 0 and cause null. A null exception message falls back to the given text. An
    * empty but non-null message is kept as it is.
    */
   public static final ApiResult.Error apiErrorResult(String fallback, Exception error) {
      try {
         // Coroutine cancellation must keep propagating, so it is rethrown rather than being
         // reported as an API error.
         if (error instanceof CancellationException) {
            throw error;
         } else {
            String message = error.getMessage();
            ApiResult.Error result;
            if (message != null) {
               result = new ApiResult.Error(message, 0, null);
            } else {
               result = new ApiResult.Error(fallback, 0, null);
            }

            return result;
         }
      } catch (Throwable thrown) {
         // Only the rethrown cancellation reaches here. rethrow passes it on unchanged, without
         // wrapping it or declaring a checked exception.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns (code, message), where either side is null when it is missing or blank, and the
    * message is sanitized. A missing or blank body gives (null, null), and so does any failure
    * while reading or parsing, such as malformed JSON.
    */
   public static final Pair<String, String> parseErrorEnvelope(Response<?> response) {
      Pair result;
      try {
         ResponseBody body = response.errorBody();
         String bodyText;
         if (body != null) {
            bodyText = body.string();
         } else {
            bodyText = null;
         }

         if (bodyText != null && !StringsKt.isBlank(bodyText)) {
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

            // For example, a whitespace-only code becomes null, so callers only test for null.
            if (code != null && StringsKt.isBlank(code)) {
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
            if (rawMessage != null && StringsKt.isBlank(rawMessage)) {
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
    * Order of precedence: a credential or 2FA 401 gives the server message, else fallback. Any
    * other non-blank server message comes next. Otherwise a 401 gives session-expired and every
    * other status gives fallback.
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

         if (bodyText != null && !StringsKt.isBlank(bodyText)) {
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
               Objects.equals(code, "AUTH_INVALID_CREDENTIALS")
                  || Objects.equals(code, "2FA_INVALID_CODE")
            )) {
               if (message != null && !StringsKt.isBlank(message)) {
                  return sanitizeErrorMessage(message);
               }

               return fallback;
            }

            if (message != null && !StringsKt.isBlank(message)) {
               return sanitizeErrorMessage(message);
            }
         }
      } catch (Exception e) {
         // unreadable error body: fall back to the defaults below
      }

      // Reached when the body is absent or blank, the message is blank, or parsing failed.
      if (response.code() == 401) {
         return MarsApplication.Companion.getString(R.string.error_session_expired);
      } else {
         return fallback;
      }
   }

   /**
    * Example: "Access token expired" or "Invalid token" becomes the session-expired string, while
    * "Token missing" is returned unchanged in its original casing.
    */
   public static final String sanitizeErrorMessage(String message) {
      String result;
      Intrinsics.checkNotNullParameter(message, "message");
      // Locale.ROOT keeps lowercasing the same under every device locale. The case-sensitive
      // contains calls below depend on this lowercased copy.
      String lower = message.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
      // This branch runs unless the text has "access token" together with "expired" or "refresh".
      // Those texts fall through to the session-expired return below.
      if (!StringsKt.contains(lower, "access token", false) || !StringsKt.contains(lower, "expired", false) && !StringsKt.contains(lower, "refresh", false)) {
         if (StringsKt.contains(lower, "token", false) && StringsKt.contains(lower, "invalid", false)) {
            result = MarsApplication.Companion.getString(R.string.error_session_expired);
         } else {
            result = message;
         }

         return result;
      }

      return MarsApplication.Companion.getString(R.string.error_session_expired);
   }

   // Rethrows any throwable without wrapping it or declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Generic erasure means the cast is never checked, so any throwable escapes as is. The
      // RuntimeException return type only lets callers write throw rethrow(t), and the method
      // never returns.
      throw (T) thrown;
   }
}
