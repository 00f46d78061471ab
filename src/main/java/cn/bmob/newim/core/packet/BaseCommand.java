package cn.bmob.newim.core.packet;

/**
 * 指令的基类
 */
public abstract class BaseCommand {
}
