/*
 * Chooses the text shown for a message whose content may be an AES envelope. Decryption goes
 * through DmAesMode, and each success is stored in a process-wide LRU cache keyed by message id.
 * previewFor reads that cache, so a reply preview shows plaintext only after decryptIfNeeded has
 * succeeded for that id and the entry has not been evicted. Every shown return builds
 * DecryptResult with a null error.
 */
package com.lanlaro.app.data.repository;

import com.lanlaro.app.MarsApplication;
import com.lanlaro.app.crypto.DmAesMode;
import com.lanlaro.app.data.model.Message;
import com.pandatalk.app.debug.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptionRepository {
   private static final int CACHE_SIZE = 500;
   public static final Companion Companion = new Companion();
   /**
    * Maps message id to decrypted text.
    */
   public static final Map decryptCache;

   static {
      // With access order true, a get also moves the entry, so reads change the map's structure
      // too. That is why reads as well as writes go through the synchronized wrapper. Example: the
      // 501st distinct put evicts the entry read or written least recently.
      Map map = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true) {
         // Least recently used entries go first once the cache is full.
         @Override
         protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > CACHE_SIZE;
         }
      });
      Intrinsics.checkNotNullExpressionValue(map, "synchronizedMap(...)");
      decryptCache = map;
   }

   public static Companion.DecryptResult decryptIfNeeded(Message message) {
      DmAesMode mode = DmAesMode.INSTANCE;
      // Plain content is returned unchanged and is never cached.
      if (mode.isAesEnvelope(message.getContent())) {
         String text = mode.decryptForDisplay(MarsApplication.appContext, message.getChatId(), message.getContent());
         // A null result means decryption failed. Nothing is cached, so previewFor will also show
         // the locked placeholder.
         if (text != null) {
            decryptCache.put(message.getId(), text);
            return new Companion.DecryptResult(text, null);
         }

         // Could not decrypt: show a locked placeholder instead of the envelope
         return new Companion.DecryptResult(MarsApplication.Companion.getStringOr(R.string.dm_aes_locked_placeholder,
               "\ud83d\udd12 Encrypted message \u2014 enter the code"), null);
      } else {
         return new Companion.DecryptResult(message.getContent(), null);
      }
   }

   /** Reply previews: the text decrypted earlier for this message, else what decryptIfNeeded would show. */
   public static String previewFor(String messageId, String content) {
      // A hit also marks the entry as recently used, which delays its eviction.
      Object cached = decryptCache.get(messageId);
      if (cached != null) {
         return (String) cached;
      }
      // On a miss, previewFor never attempts decryption. An envelope gets the placeholder and
      // plain text is returned as is.
      return DmAesMode.INSTANCE.isAesEnvelope(content)
            ? MarsApplication.Companion.getStringOr(R.string.dm_aes_locked_placeholder, "\ud83d\udd12 Encrypted message \u2014 enter the code")
            : content;
   }

   public static final class Companion {
      public record DecryptResult(String text, String error) {
      }
   }
}
