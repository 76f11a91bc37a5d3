/**
 * Stand-in for the carrier's billing service (premium SMS) through which the full version is
 * sold. That service is not rebuilt here: the purchase always answers unpaid, unless a test
 * itself calls setPaidForTest.
 */
public class SmsBilling {
    private static boolean paid = false;

    // 购买请求: 计费成功返回true
    public static boolean purchase() {
        return paid;
    }

    // Used by tests alone.
    static void setPaidForTest(boolean answer) {
        paid = answer;
    }
}
