/*
 * Immutable value describing the "@poll" inline trigger: its typed text, an icon and a string
 * resource for its description. The only constructor fixes all three fields, so every instance
 * equals every other and shares one hash code. equals, hashCode and toString all cover the same
 * three fields.
 */
package com.lanlaro.app.ui.components;

import com.pandatalk.app.debug.R;

import java.util.Objects;

public final class InlineTrigger {
   public final String trigger;
   public final String icon;
   public final int descResId;

   public InlineTrigger() {
      this.trigger = "@poll";
      this.icon = "\ud83d\udcca";
      this.descResId = R.string.inline_poll;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InlineTrigger)) {
         return false;
      } else {
         InlineTrigger that = (InlineTrigger)other;
         if (!Objects.equals(this.trigger, that.trigger)) {
            return false;
         } else if (!Objects.equals(this.icon, that.icon)) {
            return false;
         } else {
            return this.descResId == that.descResId;
         }
      }
   }

   public final String getTrigger() {
      return this.trigger;
   }

   @Override
   public final int hashCode() {
      // Computes (trigger * 31 + icon) * 31 + descResId, since Integer.hashCode returns the value
      // itself. Int overflow simply wraps, and because equals uses the same fields, equal
      // instances always hash alike.
      return Integer.hashCode(this.descResId) + (this.trigger.hashCode() * 31 + this.icon.hashCode()) * 31;
   }

   @Override
   public final String toString() {
      // Produces text such as InlineTrigger(trigger=@poll, icon=..., descResId=<resource id>).
      StringBuilder builder = new StringBuilder("InlineTrigger(trigger=");
      builder.append(this.trigger);
      builder.append(", icon=");
      builder.append(this.icon);
      builder.append(", descResId=");
      return builder.append(this.descResId).append(")").toString();
   }
}
