package com.cytebex.mylittlewaifu.games;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorkMiniGameTest {

    private void answer(WorkMiniGame.FastCalculate.GameLogic logic, boolean right) {
        logic.isRightAnswer = true;
        logic.processAnswer(right);
    }

    /** Right answers earn 100, then 200 from the 4th in a row, 300 from the 8th, 400 from the 11th. */
    @Test
    public void streakRaisesThePointsAndAMissResetsIt() {
        WorkMiniGame.FastCalculate.GameLogic logic = new WorkMiniGame.FastCalculate.GameLogic();
        int[] totals = {100, 200, 300, 500, 700, 900, 1100, 1400, 1700, 2000, 2400};
        for (int total : totals) {
            answer(logic, true);
            assertEquals(total, logic.getCurPoints());
        }
        assertEquals(400, logic.getAddPoints());

        answer(logic, false);
        assertEquals(2300, logic.getCurPoints());
        assertEquals(100, logic.getAddPoints());
        answer(logic, true);
        assertEquals(2400, logic.getCurPoints());

        // A false equation is right when judged false.
        logic.isRightAnswer = false;
        logic.processAnswer(false);
        assertEquals(2500, logic.getCurPoints());
    }

    /** A shown result marked false is never the real result. */
    @Test
    public void falseResultIsNeverTheRealOne() {
        WorkMiniGame.FastCalculate.GameLogic logic = new WorkMiniGame.FastCalculate.GameLogic();
        for (int i = 0; i < 3000; i++) {
            String[] e = logic.makeExpression().split(" ");
            int a = Integer.parseInt(e[0]), b = Integer.parseInt(e[2]), c = Integer.parseInt(e[4]);
            assertEquals(logic.isRightAnswer, (e[1].equals("+") ? a + b : a - b) == c);
        }
    }
}
