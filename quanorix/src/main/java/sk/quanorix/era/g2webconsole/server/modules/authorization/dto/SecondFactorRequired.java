package sk.quanorix.era.g2webconsole.server.modules.authorization.dto;

/** The user must verify with a second factor to proceed. */
public class SecondFactorRequired {
}
