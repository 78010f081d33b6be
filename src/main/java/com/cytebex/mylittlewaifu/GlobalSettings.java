/*
 * Callbacks handed to controllers to change the skin, mood, money or spoken phrase.
 */
package com.cytebex.mylittlewaifu;

public interface GlobalSettings {

    enum SKINS {
        USUAL, ON_BEACH
    }

    void changeSkin();

    void addMood(int mood);

    void addMoney(int money);

    void sayPhrase(Dialog.RootDialogItem item);
}
