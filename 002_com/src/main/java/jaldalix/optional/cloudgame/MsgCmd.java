/*
 * Names of the commands exchanged with the pod; each name is returned by its own static method and
 * is used with registerCmd and sendCmd.
 */
package jaldalix.optional.cloudgame;

/**
 * Names of the pod's commands.
 */
public final class MsgCmd {
    private MsgCmd() {
    }

    public static String gameStart() {
        return "game_start";
    }

    public static String enterRoom() {
        return "enter_room";
    }

    public static String leaveRoom() {
        return "leave_room";
    }

    public static String userOpt() {
        return "user_opt";
    }

    public static String enableVideo() {
        return "enable_video";
    }

    public static String podQuit() {
        return "pod_quit";
    }
}
