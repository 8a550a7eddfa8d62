// Stand-in for the mod loader's Mixin logger (host): Mixin's ILogger over slf4j; not Fabric's or NeoForge's code.
package host.mixin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public class Slf4jMixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public Slf4jMixinLogger(String name) {
        super(name);
        this.logger = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        FormattedMessage formatted = new FormattedMessage(message, params);
        if (formatted.hasThrowable()) {
            log(level, formatted.getMessage(), formatted.getThrowable());
            return;
        }
        switch (level) {
            case FATAL, ERROR -> logger.error(formatted.getMessage());
            case WARN -> logger.warn(formatted.getMessage());
            case INFO -> logger.info(formatted.getMessage());
            case DEBUG -> logger.debug(formatted.getMessage());
            case TRACE -> logger.trace(formatted.getMessage());
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, t);
            case WARN -> logger.warn(message, t);
            case INFO -> logger.info(message, t);
            case DEBUG -> logger.debug(message, t);
            case TRACE -> logger.trace(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
