/*
 * Read-only view of a report design hyperlink: expressions for the anchor, page, reference and
 * tooltip, plus the link type and its target.
 */
package net.sf.dynamicreports.design.definition;

import net.sf.dynamicreports.design.definition.expression.DRIDesignExpression;
import net.sf.dynamicreports.report.constant.HyperLinkTarget;
import net.sf.dynamicreports.report.constant.HyperLinkType;

public interface DRIDesignHyperLink {
    public DRIDesignExpression getAnchorExpression();

    public DRIDesignExpression getPageExpression();

    public DRIDesignExpression getReferenceExpression();

    public DRIDesignExpression getTooltipExpression();

    public HyperLinkType getType();

    public HyperLinkTarget getTarget();
}
