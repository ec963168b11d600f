package com.lanlaro.app.data.repository;

import coil.util._Lifecycles;

import com.lanlaro.app.MarsApplication;
import com.lanlaro.app.crypto.DmAesMode;
import com.lanlaro.app.data.MessageSyncHelper$recentNotifiedMsgIds$1;
import com.lanlaro.app.data.model.Message;
import com.pandatalk.app.debug.R;

import java.util.Collections;
import java.util.Map;

import kotlin.UByte$Companion;

public final class EncryptionRepository {
   public static final UByte$Companion Companion = new UByte$Companion(18, 0);
   public static final Map decryptCache;

   static {
      // Calls from several threads are serialized, but iterating the map still needs a lock on the
      // map itself.
      Map map = Collections.synchronizedMap(new MessageSyncHelper$recentNotifiedMsgIds$1(1));
      _Lifecycles.checkNotNullExpressionValue("synchronizedMap(...)", map);
      decryptCache = map;
   }

   /**
    * Only AES envelopes are decrypted, using the message's chat id; any other content is returned
    * unchanged. The second result field is always null here.
    */
   public static EncryptionRepository$Companion$DecryptResult decryptIfNeeded(Message message) {
      DmAesMode mode = DmAesMode.INSTANCE;
      if (mode.isAesEnvelope(message.getContent())) {
         String text = mode.decryptForDisplay(MarsApplication.appContext, message.getChatId(), message.getContent());
         // A null result means decryption failed.
         if (text != null) {
            return new EncryptionRepository$Companion$DecryptResult(text, null);
         }

         // Could not decrypt: show a locked placeholder instead of the envelope
         return new EncryptionRepository$Companion$DecryptResult(UByte$Companion.getStringOr(R.string.dm_aes_locked_placeholder,
               "\ud83d\udd12 Encrypted message \u2014 enter the code"), null);
      } else {
         return new EncryptionRepository$Companion$DecryptResult(message.getContent(), null);
      }
   }
}
